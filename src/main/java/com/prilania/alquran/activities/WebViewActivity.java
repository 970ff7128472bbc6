/*
 * Shows one of four in-app web pages, chosen by the string extra read in onCreate: an about page
 * built from inline HTML with the app version filled in, a bundled help page, a news page from the
 * app's homepage, or per-verse commentary. Commentary mode reads the current chapter's rows from
 * the shared app object, loads the verse's text from a commentary database named after the
 * translation language, and renders it as styled HTML. The next and previous buttons step the
 * 1-based verse number and reload. A WebViewClient catches custom link schemes on these pages and
 * turns them into app actions.
 */
package com.prilania.alquran.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;

import app.media.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class WebViewActivity extends Activity {
	
	/**
	 * Displays every page; its WebViewClient is attached at the end of onCreate and handles links
	 * clicked in whatever page was loaded.
	 */
	WebView webView;
	TextView titleTextView;
	AlQuranApp app;
	LinearLayout nextPreviousLayout;
	ImageButton shareButton;
	String quranText, translationText, commentaryText;
	/**
	 * 1-based verse number within the current chapter; subtract one to index the chapter's row
	 * lists.
	 */
	int verseNumber;
	/**
	 * Translation rows for the current chapter; null when the chapter data has no translation, in
	 * which case verse stepping skips nothing.
	 */
	ArrayList<ContentValues> translationRows;
	Space spaceRight;
	/**
	 * Holds "v" plus the package versionName, or stays empty if the package lookup throws; used in
	 * the about heading and feedback subject.
	 */
	String appVersion = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (AlQuranApp) getApplication();
		app.applyTheme(this,R.color.dark_green);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        this.setContentView(R.layout.activity_web_view);
		
        Intent intent = getIntent();
        String page = intent.getStringExtra("com.prilania.alquran.MESSAGE");
        
        shareButton = (ImageButton) findViewById(R.id.share_button);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        spaceRight = (Space) findViewById(R.id.space_right);
        // Default state hides sharing and shows the right spacer; only commentary mode reverses
        // both.
        shareButton.setVisibility(View.GONE);
        spaceRight.setVisibility(View.VISIBLE);
        
        nextPreviousLayout = (LinearLayout) findViewById(R.id.next_previous_layout);
        
    	try {
    		appVersion = "v" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {e.printStackTrace();}
        
        translationRows = app.chapterData.get("translation");
        
		webView = (WebView)this.findViewById(R.id.web_view);
		
		// The page extra picks the mode, compared without case, so "About" and "about" behave the
		// same.
		if (page.equalsIgnoreCase("about")) {
			nextPreviousLayout.setVisibility(View.GONE);
			titleTextView.setText(getString(R.string.about_alquran));
			// The asset base URL lets relative image names in the about HTML, such as logo.png,
			// resolve against the app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/",getAboutHtml() , "text/html", "UTF-8", null);
		} else if (page.equalsIgnoreCase("help")) {
			titleTextView.setText(getString(R.string.setting_help));
			nextPreviousLayout.setVisibility(View.GONE);
			webView.loadUrl("file:///android_asset/files/help.html");
		} else if (page.equalsIgnoreCase("commentary")) {
			nextPreviousLayout.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			spaceRight.setVisibility(View.GONE);
			// Starts at the verse the repository reports, so the title and commentary open on the
			// verse the user was on.
			verseNumber = app.repository.getRecitationId();
			updateTitle();
			loadCommentary();
		} else if (page.equalsIgnoreCase("news")) {
			String title = intent.getStringExtra("message");
			if (title != null && title.length() > 0) {
				// Keeps the first half of the title and adds an ellipsis: a 12-character title
				// keeps 6 characters, then "...".
				title = title.substring(0, title.length() / 2) + "...";
			}
			titleTextView.setText(title);
			nextPreviousLayout.setVisibility(View.GONE);
			String newsUrl = intent.getStringExtra("news_url");
			// Only URLs under the app homepage prefix are loaded; any other or missing URL leaves
			// the web view without content.
			if (newsUrl != null && newsUrl.startsWith("https://www.app-home.example/app3/")) {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setDisplayZoomControls(false);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.loadUrl(newsUrl);
			}
		}

		
	    webView.setWebViewClient(new WebViewClient() {

	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            //handle url here

	        	if (url != null) {
		            // Each custom scheme matches an anchor in the about page.
		            if (url.startsWith("donate://")) {
		            	app.donate(WebViewActivity.this);
			        	return true;
		        	} else if (url.startsWith("tanzil://")) {
		        		app.openUrl("http://www.tanzil.net?alquran_android");
			        	return true;
		        	} else if (url.startsWith("qurandatabase://")) {
		        		app.openUrl("http://qurandatabase.org");
			        	return true;
		        	} else if (url.startsWith("contact://")) {
		        		app.sendEmail(WebViewActivity.this, "feedback@app-mail.example", "Feedback: alQuran " + appVersion, "OS: Android build: " + android.os.Build.VERSION.SDK_INT + "\n\n");
			        	return true;
		        	} else if (url.startsWith("rate://")) {
		        		rateApp();
			        	return true;
		        	} else if (url.startsWith("facebook://")) {
		        		app.openUrl("https://www.facebook.com/ExamplePage");
			        	return true;
		        	} else if (url.startsWith("twitter://")) {
		        		app.openUrl("https://twitter.com/#example_tag");
			        	return true;
		        	} else if (url.startsWith("homepage://")) {
		        		app.openUrl("https://www.app-home.example/app3/");
			        	return true;
		        	}
	        	}
	            return false;
	        }
	    });
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Reapplies the app's chosen locale after a configuration change, so later getString calls
		// keep using it.
		app.applyLocale(getBaseContext());
	}
	
	/**
	 * Loads the verse at verseNumber: reads its Quran and translation text from the chapter rows,
	 * fetches its commentary, and renders the HTML into the web view.
	 */
	private void loadCommentary() {
		int sura = app.repository.getCurrentSura();
		// Looks up the selected translation's row, with 33 as the id when no preference is stored;
		// its language and textDirection drive the database name and page direction.
		ContentValues translationInfo = app.repository.findTableRowById("translations", app.preferences.getInt("translation", 33));
    	String tafseerDbFileName;
    	// The commentary database is per language, for example a language of "English" gives
    	// EnglishCommentary.db in the default storage.
    	tafseerDbFileName = translationInfo.getAsString("language") + "Commentary.db";
    	File dbFile = app.getFile(tafseerDbFileName, "", app.defaultStorage);
    	    	
    	// verseNumber is 1-based, so verse 1 is row 0.
    	quranText = app.chapterData.get("quran").get(verseNumber-1).getAsString("text");
    	if (app.chapterData.get("translation") != null) {
    		translationText = app.chapterData.get("translation").get(verseNumber-1).getAsString("text");
    	}
    	
    	// Without a translation to tell which verses have commentary, a verse may have none.
    	ContentValues c = app.repository.getTafsir(sura, verseNumber, dbFile.getAbsolutePath());
    	// A missing commentary row renders as an empty div rather than failing.
    	commentaryText = (c == null) ? "" : c.getAsString("text");
    	
    	String direction = "ltr";
    	// A textDirection of 1 marks a right-to-left translation.
    	if (translationInfo.getAsInteger("textDirection") == 1) {
    		direction = "rtl";
    	}
		int size = app.settings.get("translation_font_size").getAsInteger("value");
		// left-to-right translations are shown at 85% of the configured font size
		if (app.settings.get("translation").getAsInteger("textDirection") != 1) {
			// The int cast truncates the result, for example 85% of 18 is 15.3 and becomes 15.
			size = (int)(DisplayUtils.percentOf(85.0F,size));
		}
    	String html = buildTafseerHtml(quranText, translationText, commentaryText, direction, size);
		webView.loadDataWithBaseURL("file://" + "android_asset/", html, "text/html", "UTF-8", null);
		
	}
	
	/**
	 * Builds the about page and inserts appVersion at the single %s in the heading, so the heading
	 * reads alQuran followed by the version text, or nothing after it when the lookup failed.
	 */
	public String getAboutHtml() {
    	
    		String output = "";

    		output += "    <!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
    		    "    <html xmlns=\"http://www.w3.org/1999/xhtml\">\n" +
    		    "    <head>\n" +
    		    "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
    		    "    <title></title>\n" +
    		    "    <style type=\"text/css\">\n" +
    		    "    <!--\n" +
    		    "    body { font-family: Arial, Helvetica, sans-serif; background-color: rgb(250,245,225); color: #392705; font-size: 14px; }\n" +
    		    "    a { text-decoration: none; color: #396231; font-weight: bold; }\n" +
    		    "    h2 { color: #666; font-size: 16px; }\n" +
    		    "    h1 { font-size: 18px; }\n" +
    		    "    img { border-top-style: none; border-right-style: none; border-bottom-style: none; border-left-style: none; }\n" +
    		    "    -->\n" +
    		    "    </style>\n" +
    		    "    </head>\n" +
    		    "    \n" +
    		    "    <body>\n" +
    		    "    <h1 align=\"center\"><img src=\"logo.png\" width=\"114\" height=\"114\" /></h1>\n" +
    		    "    <h1 align=\"center\">alQuran %s</h1>\n" +
    		    "    <h2>Sources</h2>\n" +
    		    "    <p>Highly verified and precise Quran text is provided by tanzil.net. <a href=\"tanzil://\" target=\"_blank\">Visit tanzil.net</a></p>\n" +
    		    "    <p>Various translations obtained from tanzil.net and qurandatabase.org. <a href=\"qurandatabase://\" target=\"_blank\">Visit qurandatabase.org</a></p>\n" +
    		    "    <p>Visit alQuran <a href=\"homepage://\" target=\"_blank\">homepage</a>.</p>\n" +
    		    "    <p align=\"center\"><a href=\"contact://\" target=\"_blank\"><img src=\"email.png\" width=\"30\" height=\"30\" /><br/>Feedback</a></p>\n" +
    		    "    <p align=\"center\"><a href=\"rate://\" target=\"_blank\"><img src=\"googleplay.png\" width=\"30\" height=\"30\" /><br/>Rate in PlayStore</a></p>\n" +
    		    "    <p align=\"center\"><a href=\"facebook://\" target=\"_blank\"><img src=\"facebook.png\" width=\"30\" height=\"30\" /><br/>facebook.com/ExamplePage</a></p>\n" +
    		    "    <p align=\"center\"><a href=\"twitter://\" target=\"_blank\"><img src=\"twitter.png\" width=\"30\" height=\"30\" /><br/>#example_tag</a></p>\n" +
    		    "    <h2>Special thanks to:</h2>\n" +
    		    "    <p> - Alex Sample for Turkish localization.</p>\n" +
    		    "    </body>\n" +
    		    "    </html>\n";    	
    	
		// The template has no other percent signs, so format fills only the heading.
		return String.format(Locale.US, output, appVersion);
	}
	
	/**
	 * Returns a complete HTML page whose body holds the commentary in a tafseerText div, written
	 * with the given direction and pixel font size.
	 */
	public String buildTafseerHtml(String quranText, String translationText, String tafseerText, String direction, int fontSize) {
		
		StringBuilder sb = new StringBuilder();
		
		String fontFileName = "";
		
    	// A custom font file is chosen only for right-to-left Persian or Divehi translations;
    	// otherwise fontFileName stays empty and the font-family list goes on to helvetica, arial
    	// and sans-serif.
    	if (app.settings.get("translation").getAsInteger("textDirection") == 1) {
    		if (app.settings.get("translation").getAsString("language").startsWith("Persian")) {
    			fontFileName = "fonts/nassim.ttf";
    		}  else if (app.settings.get("translation").getAsString("language").startsWith("Divehi")) {
    			fontFileName = "fonts/Thaana1U.ttf";
    		} 
    	}
    	
    	// The viewport meta and text-size-adjust rule fix the page at device width and stop the
    	// page from rescaling the text on its own.
    	sb.append(String.format(Locale.US, "<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" /><style>@font-face {\n" +
    			"    font-family: 'custom';\n" +
    			"    src: url('file:///" + "android_asset/%s');\n" +
    			"}\n" +
    			"html{-webkit-text-size-adjust:none;-webkit-touch-callout:none}body{background-color:rgb(250,245,225); font-family: custom, helvetica, arial, sans-serif; font-size: %dpx;}" +				
				".tafseerText{ margin:10; color:#392705;}" +
    			"</style></head>", fontFileName, fontSize));
				
		sb.append(String.format(Locale.US, "<body dir=\"%s\">", direction));
		
		sb.append("<div class=\"tafseerText\">" + tafseerText + "</div>");
		
		sb.append("</body></html>");
		
		return sb.toString();
	}
	
	/**
	 * Opens the store listing through the market scheme, and falls back to the web store page when
	 * no installed app handles that scheme.
	 */
	public void rateApp() {
	     Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
	     Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	     try {
	         startActivity(goToMarket);
	     } catch (ActivityNotFoundException e) {
	         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
	     }
	}
	
	/**
	 * Builds a title such as "<verse label> 5 <chapter label> 2. <name>" from the intent extras,
	 * with chapter 1 when no chapter number was passed, then sets a smaller text size for the long
	 * title.
	 */
	public void updateTitle() {
		String chapterName = getIntent().getStringExtra("english_title");
        int chapterId = getIntent().getIntExtra("chapter_number", 1);
        String title = String.format(Locale.getDefault(), "%s %d %s %d. %s",  getString(R.string.commentary_on_verse), verseNumber, getString(R.string.of_chapter), chapterId, chapterName);
        titleTextView.setText(title);
        titleTextView.setTextSize(14);
	}
	
	/**
	 * Bound from the layout; closes the activity.
	 */
	public void onBackButtonClick(View v) {
		finish();
	}
	
	/**
	 * Advances to the next verse with commentary, wrapping from the last verse to 1, for example
	 * in a 7-verse chapter 7 goes to 1 and 3 goes to 4. Verses whose translation row has hasTafsir
	 * 0 are passed over.
	 */
	public void onNextVerseButtonClick(View v) {
    	do {
    		verseNumber = (app.chapterData.get("quran").size() > verseNumber)?verseNumber+1:1;
	    } while (translationRows != null && translationRows.get(verseNumber-1).getAsInteger("hasTafsir") == 0);
    	updateTitle();
    	loadCommentary();
	}
	
	/**
	 * Mirrors the next button: 1 wraps to the chapter's last verse, and verses without commentary
	 * are passed over.
	 */
	public void onPreviousVerseButtonClick(View v) {
		do {
    		verseNumber = (verseNumber>1)?verseNumber-1:app.chapterData.get("quran").size();
	    } while (translationRows != null && translationRows.get(verseNumber-1).getAsInteger("hasTafsir") == 0);
		updateTitle();
    	loadCommentary();
	}
	
	/**
	 * Shares the title, Quran text, translation and commentary as plain text, each under a
	 * labelled heading with a dashed underline, and the commentary stripped of HTML tags.
	 */
	public void onShareButtonClick(View v) {
		String quranTextSignature = String.format(Locale.getDefault(), "%s\n-------------------\n", getString(R.string.share_commentary_quran_text));
		String translationSignature = String.format(Locale.getDefault(), "%s\n-------------------\n", getString(R.string.share_commentary_translation));
		String commentarySignature = String.format(Locale.getDefault(), "%s\n-------------------\n", getString(R.string.share_commentary_commentary));
		
		StringBuilder sb = new StringBuilder();
		sb.append(titleTextView.getText());
		sb.append("\n\n");
		sb.append(quranTextSignature);
		sb.append(quranText);
		sb.append("\n\n");
		sb.append(translationSignature);
		sb.append(translationText);
		sb.append("\n\n");
		sb.append(commentarySignature);
		sb.append(DisplayUtils.stripHtml(commentaryText));
		sb.append("\n\n");
		// Closes the shared text with the signature string and the app homepage.
		sb.append(String.format(Locale.getDefault(), "%s\n%s", getString(R.string.share_signature), "https://www.app-home.example/app3/"));
		
		String shareText = sb.toString();
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		sendIntent.setType("text/plain");
		// The chooser lets the user pick a share target each time instead of a remembered default.
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_commentary)));
	}


}
