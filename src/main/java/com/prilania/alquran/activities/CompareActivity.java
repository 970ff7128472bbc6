/*
 * Shows one verse of the current chapter next to its Quran text, the active translation and any
 * extra translations chosen for comparison. onCreate reads the chapter and verse from the
 * repository, builds comparisonRows with loadComparisonRows and hands them to a CompareAdapter in
 * populateList. The next and previous buttons wrap the verse number and rebuild the list. The add
 * button opens a picker that toggles comparison translations. A translation without a local folder
 * is fetched as a zip through DownloadTask, whose callbacks drive a progress dialog and, when
 * finished, register the translation and refresh the picker.
 */
package com.prilania.alquran.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.CustomDialogBuilder;
import com.prilania.alquran.R;

import app.media.DisplayUtils;
import app.media.DownloadTask;

import app.adapter.CompareAdapter;
import app.adapter.DialogSelectionAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CompareActivity extends Activity implements
		DownloadTask.DownloadListener {

	String heading;
	TextView titleView;
	ListView listView;
	/**
	 * Ordered rows for the list and for sharing: the Quran text first, then the active translation
	 * if shown, then the comparison translations; each row is read for "language", "label" and
	 * "text".
	 */
	ArrayList<ContentValues> comparisonRows;
	
	AlQuranApp app;
	/**
	 * Set only in onAddButtonClick; onFinished and the picker's item listener call updateItems on
	 * it.
	 */
	CustomDialogBuilder translationPicker;
	ProgressDialog progressDialog;
	/**
	 * The task in flight; every listener callback compares its task argument with this field and
	 * ignores any other task.
	 */
	DownloadTask downloader;
	
	/**
	 * verseNumber is 1-based and is used as the index verseNumber - 1; downloadingTranslationId
	 * carries the id from downloadTranslation to onFinished.
	 */
	int verseNumber, chapterNumber, downloadingTranslationId;

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
		// Reapplies the app's locale, since a configuration change can reset it.
		app.applyLocale(getBaseContext());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (AlQuranApp)getApplication();
		// The theme is applied before setContentView so the inflated views pick it up.
		app.applyTheme(this, R.color.dark_green);
		
		setContentView(R.layout.activity_compare);
		verseNumber = app.repository.getRecitationId();
		chapterNumber = app.repository.getCurrentSura();
		
		Intent intent = getIntent();
		heading = intent.getStringExtra("com.prilania.alquran.MESSAGE");
		
		titleView = (TextView)findViewById(R.id.title_textview);
		// Needs heading, verseNumber and chapterNumber set first, as they all go into the title.
		updateTitle();
		
		//setup list
		listView = (ListView)findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {	
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {

			}
		});
		
		
		// Rows must be loaded before populateList, which builds the adapter from comparisonRows.
		loadComparisonRows(chapterNumber, verseNumber);
		populateList();
		
	}

	public void downloadTranslation(int translationId) {
		ContentValues translation = app.repository.findTableRowById("translations", translationId);
		
		ArrayList<Map<String,String>> fileList = new ArrayList<>();
		Map<String, String> f = new HashMap<>();

		// The zip is saved in the parent of the translation's own folder, the same folder
		// onItemSelected checks with exists().
		File destinationDir = app.getFile(translation.getAsString("value"), "", app.defaultStorage);
		f.put("url", "https://www.quran-app.example/static/files/translations/" + translation.getAsString("value") + ".zip");
		f.put("path", destinationDir.getParent());
		f.put("fileName", translation.getAsString("value") + ".zip");
		f.put("extension", "zip");
		// Builds the per-file message "<downloading> <language> <translation_of> <label>."
		f.put("message", String.format(
				Locale.getDefault(),
				"%s %s %s %s.", 
				getString(R.string.downloading),
				translation.getAsString("language"),
				getString(R.string.translation_of),
				translation.getAsString("label")));
		
		fileList.add(f);
		// Stored so onFinished knows which translation to add once the download completes.
		downloadingTranslationId = translationId;
		
		// Downloads file bodies (headersOnly false) and asks the task to unzip them.
		startDownload(fileList, false, true, getString(R.string.downloading_translation), 1);
	}

	public void startDownload(
			ArrayList<Map<String,String>> files, 
			boolean headersOnly,
			boolean unzip,
			String title,
			int index) {

		downloader = new DownloadTask(this, files, this, headersOnly, unzip, index);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog closes only through its Cancel button, which also cancels
		// the task, or through onFinished.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("");
		progressDialog.setTitle(title);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				downloader.cancel();
				dialog.dismiss();
			}
		});

		progressDialog.show();
	}

	
	@Override
	public void onError(DownloadTask task, String errorMsg, Context context) {
		if (task == downloader) {
			// The task's own error text is replaced by the generic download_failed string.
			final String finalError = getString(R.string.download_failed);
			// Dialog changes are posted with runOnUiThread so they run on the UI thread, whichever
			// thread calls back.
			runOnUiThread(new Runnable() {
			    public void run() {
					progressDialog.setMessage(finalError);
			    }
			});
		}
	}

	@Override
	public void onFileStart(DownloadTask task, String url, final String message, Context context) {
		if (task == downloader) {
			runOnUiThread(new Runnable() {
			    public void run() {
			    	progressDialog.setMessage(message);
			    }
			});
		}
	}

	@Override
	public void onFileDone(DownloadTask task, Context context) {		
		
	}
	
	@Override
	public void onFileSaved(DownloadTask task, String fileName, String message, Context context) {
		
	}

	@Override
	public void onFinished(DownloadTask task, Context context, int index) {
		if (task == downloader) {
			// Adds the finished translation to the comparison set, then rebuilds the picker
			// adapter so the new id is among the selected ids.
			progressDialog.dismiss();
			app.repository.addCompareTranslation(downloadingTranslationId);
			ArrayList<ContentValues> translations = app.repository.getTable("translations");
			DialogSelectionAdapter translationAdapter = new DialogSelectionAdapter(
					this,
					translations,
					getTranslationIds(),
					"language"
					);
			translationPicker.updateItems(translationAdapter);
		}
		
		
	}

	@Override
	public void onHeaders(DownloadTask task, Map<String, List<String>> headers,	Context context) {
		
	}
	
	@Override
	public void onProgress(DownloadTask task, long total, long downloaded, String message, Context context) {
		if (task == downloader) {
			// Produces, for example, "<message>\n\n<downloaded> 1.2 MB <of> 3.4 MB.", with sizes
			// formatted by DisplayUtils.formatBytes.
			final String finalMessage = String.format(
					Locale.getDefault(), 
					"%s\n\n%s %s %s %s.", 
					message, 
					getString(R.string.downloaded), 
					DisplayUtils.formatBytes(downloaded), 
					getString(R.string.of),
					DisplayUtils.formatBytes(total));

			// Percent of downloaded over total; setMax(100) below makes this the bar position.
			final int percent = (int) DisplayUtils.progressPercent(downloaded, total);
			runOnUiThread(new Runnable() {
			    public void run() {
			    	progressDialog.setMessage(finalMessage);
			    	progressDialog.setMax(100);
			    	progressDialog.setProgress(percent);			    	
			    }
			});
		}
	}

	@Override
	public void onStart(DownloadTask task, Context context) {
		if (task == downloader) {
			runOnUiThread(new Runnable() {
			    public void run() {
			    	progressDialog.setMessage(getString(R.string.preparing_download_title));
			    }
			});
		}
	}

	@Override
	public void onHttpError(DownloadTask task, Context context) {
		
	}

	
	/**
	 * Rebuilds comparisonRows from scratch for the given verse, so repeated calls never stack
	 * rows.
	 */
	public void loadComparisonRows(int chapterNumber, int verseNumber) {
		comparisonRows = new ArrayList<>();
		
		ArrayList<ContentValues> quranChapters = app.chapterData.get("quran");
		// Entries in chapterData "quran" are taken as one per verse of the current chapter, so
		// verse 1 is index 0.
		ContentValues quranRow = quranChapters.get(verseNumber - 1);
		// Gives the Quran row the same "label" and "language" keys as translation rows, so the
		// adapter and share text treat it alike.
		quranRow.put("label", app.settings.get("quran_text").getAsString("label"));
		quranRow.put("language", getString(R.string.quran_text));
		comparisonRows.add(quranRow);
		
		// The translation row appears only if display_translation is on (default true) and the
		// loaded translation data has an entry for this verse.
		if ((app.preferences.getBoolean("display_translation", true)) && (app.chapterData.get("translation") != null)
				&& (app.chapterData.get("translation").size() > verseNumber - 1)) {
			
			// Copied so the merged translation metadata does not change the entry held in
			// chapterData.
			ContentValues translationRow = new ContentValues(app.chapterData.get("translation").get(verseNumber - 1));
			ContentValues translation = app.repository.findTableRowById(
					"translations",
					app.preferences.getInt("translation", 33));
			// Metadata keys replace same-named keys in the copied verse row.
			translationRow.putAll(translation);
			comparisonRows.add(translationRow);			
		}
			
		// The storage root lets the repository locate each downloaded translation's files.
		String translationsPath = app.getFile("", "", app.defaultStorage).getAbsolutePath();
		ArrayList<ContentValues> translations = app.repository.getCompareTranslations(chapterNumber, verseNumber, translationsPath);
		
		for (ContentValues t : translations) {
			comparisonRows.add(t);
		}
		
	}
	

	/**
	 * Uses the repository's chapter and verse, not the fields that the next and previous buttons
	 * change.
	 */
	public int[] getTranslationIds() {
		String translationsPath = app.getFile("", "", app.defaultStorage).getAbsolutePath();
		int selectedVerse = app.repository.getRecitationId();
		int selectedChapter = app.repository.getCurrentSura();
		ArrayList<ContentValues> translations = app.repository.getCompareTranslations(selectedChapter, selectedVerse, translationsPath);
		int[] translationIds = new int[translations.size()];

		for (ContentValues t: translations) {
			// indexOf puts each id at its list position, so the array matches the repository
			// order.
			translationIds[translations.indexOf(t)] = t.getAsInteger("id");
		}
		
		return translationIds;

	}
	

	public void populateList() {
		Intent intent = getIntent();
		// Font sizes come from the launching intent, 20 when absent.
		int quranFontSize = intent.getIntExtra("font_size", 20);
		int translationFontSize = intent.getIntExtra("font_size_english", 20);
		
		CompareAdapter adapter = new CompareAdapter(this, comparisonRows, app.getArabicTypeface(), Typeface.DEFAULT, quranFontSize, translationFontSize);
		
		//set the adapter on the list view
		listView.setAdapter(adapter);
		
	}

	
	public void updateTitle() {
		// For verse 5 of chapter 2 gives "<translation_comparison> 5 <of_chapter> 2. <heading>".
		String title = String.format(
				Locale.getDefault(),
				"%s %d %s %d. %s", 
				getString(R.string.translation_comparison),
				verseNumber,
				getString(R.string.of_chapter),
				chapterNumber,
				heading);
		
		titleView.setText(title);
	}
	
	
	/**
	 * The picker marks the ids from getTranslationIds as selected; choosing a row toggles that
	 * translation in the comparison set.
	 */
	public void onAddButtonClick(View v) {
		ArrayList<ContentValues> translations = app.repository.getTable("translations");
		DialogSelectionAdapter translationAdapter = new DialogSelectionAdapter(
				this,
				translations,
				getTranslationIds(),
				"language"
				);
		
		translationPicker = app.showSelectionDialog(
				translationAdapter,
				this, 
				getString(R.string.include_translation),
				new CustomDialogBuilder.ItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View v, int which, long arg3) {
						ArrayList<ContentValues> currentTranslations = app.repository.getTable("translations");
						
						// which is the row position in the translations table, which the picker
						// lists in the same order.
						ContentValues newTranslation = currentTranslations.get(which);
						int translationId = newTranslation.getAsInteger("id");
						ContentValues translation = app.repository.findTableRowById("translations", translationId);
						String translationValue = translation.getAsString("value");

						int newTranslationId = translations.get(which).getAsInteger("id");
						int[] existingTranslations = getTranslationIds();
						boolean download = true;
						
						// Already compared: remove it, refresh the picker and skip any download.
						for (int tId: existingTranslations) {
							if (tId == newTranslationId) {
								app.repository.removeCompareTranslation(tId);
								DialogSelectionAdapter translationAdapter = new DialogSelectionAdapter(
										CompareActivity.this,
										translations,
										getTranslationIds(),
										"language"
										);
								translationPicker.updateItems(translationAdapter);
								download = false;
								break;
							}
						}
						
						// Not yet compared: add it right away if its folder exists, otherwise
						// download it and let onFinished add it.
						if (download) {
							File dir = app.getFile(translationValue, "", app.defaultStorage);
							if (dir.exists()) {
								app.repository.addCompareTranslation(newTranslationId);
								DialogSelectionAdapter translationAdapter = new DialogSelectionAdapter(
										CompareActivity.this,
										translations,
										getTranslationIds(),
										"language"
										);
								translationPicker.updateItems(translationAdapter);
							} else {
								downloadTranslation(translationId);
							}
						}
					}
				},
				true,
				getString(R.string.done),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// Changes made in the picker reach the list only here, when Done reloads
						// the rows.
						loadComparisonRows(chapterNumber, verseNumber);
						populateList();						
					}
				});
		
	}

	
	public void onBackButtonClick(View v) {
		finish();
	}

	public void onNextVerseButtonClick(View v) {
		// Wraps forward: with 7 verses, verse 7 goes to 1, any lower verse goes up by one.
		int versesCount = app.chapterData.get("quran").size();
		if (versesCount > verseNumber) {
			verseNumber++;
		} else {
			verseNumber = 1;
		}
		
		loadComparisonRows(chapterNumber, verseNumber);
		updateTitle();
		populateList();
	}
	

	public void onPreviousVerseButtonClick(View v) {
		// Wraps back: verse 1 goes to the last verse, the count of "quran" rows.
		if (verseNumber <= 1) {
			verseNumber = app.chapterData.get("quran").size();
		} else {
			verseNumber--;
		}
		
		loadComparisonRows(chapterNumber, verseNumber);
		updateTitle();
		populateList();
	}	
	

	public void onShareButtonClick(View v) {
		StringBuilder shareText = new StringBuilder();
		shareText.append(titleView.getText()).append("\n\n");
		
		for (ContentValues t: comparisonRows) {
			// Each row becomes "<language> - <label>", a dashed separator line, then its text.
			shareText.append(t.getAsString("language")).append(" - ").append(t.getAsString("label")).append("\n-------------------------\n");
			shareText.append(t.getAsString("text")).append("\n\n");

		}
		
		// Ends with the share_signature string and a fixed web address.
		shareText.append(String.format(
				Locale.getDefault(),
				"%s\n%s", 
				getString(R.string.share_signature),
				"https://www.quran-app.example/"));
		
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
		shareIntent.setType("text/plain");
		// A chooser lets the user pick the app that receives the plain text.
		startActivity(Intent.createChooser(shareIntent, getString(R.string.share_comparison)));		
	}

}
