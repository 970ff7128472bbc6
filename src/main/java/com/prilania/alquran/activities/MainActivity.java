/*
 * Drives the main Quran reading screen: it loads a chapter's verses, translation, juz and bookmark
 * or note flags on a background task into the shared app.chapterData map, then refreshViews builds
 * a QuranAdapter from that map and restores selection and scroll. The selected verse lives in
 * app.repository's recitation id (1-based), which taps, the jump seekbar, sharing, copying,
 * bookmarks, notes and audio all read or write. Settings drawer rows carry a function id that
 * setSetting switches on, and most setting changes persist a preference, reload app data and
 * reload the last opened chapter. Downloads share one DownloadTask and progress dialog whose
 * callbacks act only for the current task and use an action code to pick the follow-up step.
 * Verse-by-verse playback seeks the chapter audio to a verse's start time and advances the
 * selection as progress passes the next verse's start.
 */
package com.prilania.alquran.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.ChaptersDrawer;
import com.prilania.alquran.CustomDialogBuilder;
import com.prilania.alquran.R;
import com.prilania.alquran.SettingsDrawer;
import com.prilania.alquran.gcm.RegistrationIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.media.AudioPlayer;
import app.media.CustomTypefaceSpan;
import app.media.DisplayUtils;
import app.media.DownloadTask;
import app.media.FileCopyTask;
import app.media.FilterableAdapter;
import app.media.TypefaceCache;

import app.adapter.DialogSelectionAdapter;
import app.adapter.QuranAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as listener for both drawers, the verse list's taps and long taps, download progress and
 * audio player events, so many methods here are callbacks invoked by those components rather than
 * called from inside this class.
 */
public class MainActivity extends Activity
		implements SettingsDrawer.NavigationDrawerCallbacks, ChaptersDrawer.NavigationCallbacks, ListView.OnItemClickListener, ListView.OnItemLongClickListener,
		DownloadTask.DownloadListener, AudioPlayer.PlayerListener {

	View toolbarContainer;
	/**
	 * Hidden flags mirror the bar state so the setters can ignore requests that match it; all
	 * three start false, meaning the bars are treated as shown until a hide call runs.
	 */
	boolean toolbarHidden;
	boolean actionbarHidden;
	private ChaptersDrawer chaptersDrawer;
	private SettingsDrawer settingsDrawer;
	boolean detailbarHidden;
	/**
	 * Set when a chapter or juz is picked from the drawer; loadChapterData consumes it once by
	 * sleeping 280 ms on the background thread before finishing.
	 */
	boolean delayNextLoad;

	/**
	 * True while a first tap waits out the 200 ms double-tap window in onItemClick.
	 */
	boolean clickPending;
	/**
	 * Time of the last warned back press, used to give a 5-second window for a second press.
	 */
	private long lastBackPressTime;
	/**
	 * Per-verse rows with a startTime column for the current chapter and recitation, loaded by
	 * playVerseAudio and read by onProgress to seek and advance.
	 */
	ArrayList<ContentValues> verseTimings;
	/**
	 * Set before nextChapter when recitation should continue; refreshViews starts playback and
	 * clears it once the new chapter's data is shown.
	 */
	boolean recitePending;
	View firstVisibleChild;
	/**
	 * Saved scroll position: list position of the first visible row and its top offset in pixels,
	 * applied by refreshViews only when restoreScroll is true.
	 */
	int lastScrolledVerse;
	int scrollOffset;
	boolean restoreScroll = false;
	ListView quranList;
	View actionbarContainer;
	TextView chapterTitle;
	ImageButton bookmarkButton;
	ImageButton reciteButton;
	ImageButton shareButton;
	ImageButton compareButton;
	ImageButton commentaryButton;
	ImageButton searchButton;

	View detailbarContainer;
	TextView chapterDetailView;
	TextView chapterNameView;
	TextView verseNumberView;
	SeekBar jumpSeekBar;
	/**
	 * The active download; callbacks compare the reporting task with this field by identity so
	 * events from a replaced task are ignored.
	 */
	protected DownloadTask downloader;
	protected ProgressDialog progressDialog;
	/**
	 * Translation id waiting for its zip download; onFinished with action 1 switches to it.
	 */
	private int pendingTranslation;
	protected List audioFiles;
	/**
	 * Rows last built by buildDrawerItems; onSettingSelected and setSetting index it with the
	 * drawer position, so its order must match the rows the settings drawer shows.
	 */
	protected ArrayList<ContentValues> drawerItems;

	AlQuranApp app;
	private QuranAdapter quranAdapter;

	Animation slideDownToolbar;
	Animation slideUpToolbar;
	Animation slideDownActionbar;
	Animation slideUpActionbar;
	Animation slideDownDetailbar;
	Animation slideUpDetailbar;
	/**
	 * Row index into the surahNames table, not the surah number; the two differ when that table is
	 * ordered differently, so use app.getSurahIndex to convert a surah number into this index.
	 */
	private int currentChapter;
	ImageButton settingsButton;
	ImageButton chapterListButton;
	ImageButton nextChapterButton;
	ImageButton previousChapterButton;

	/**
	 * Handles local broadcast events (open verse, news and plain notifications).
	 */
	BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The branch is chosen by the case-insensitive action extra; a missing or unrecognised
			// action does nothing.
			String action = intent.getStringExtra("action");
			if (action != null && action.equalsIgnoreCase("open_verse")) {
				// Chapter and verse default to 1 when the extras are missing; openVerse clamps bad
				// values later.
				final int chapter = intent.getIntExtra("chapter", 1);
				final int verse = intent.getIntExtra("verse", 1);
				String title = intent.getStringExtra("title");
				String message = intent.getStringExtra("message");
				// Navigation is deferred to the listener handed to app.showDialog, so nothing
				// changes until the user responds to the dialog.
				app.showDialog(MainActivity.this, title, message, getString(R.string.alert_ok), getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								openVerse(chapter, verse);
							}
						});
			} else if (action != null && action.equalsIgnoreCase("news")) {
				String title = intent.getStringExtra("title");
				String message = intent.getStringExtra("message");
				final String newsUrl;
				newsUrl = intent.getStringExtra("news_url");
				app.showDialog(MainActivity.this, title, message, getString(R.string.alert_ok), getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The click listener reads message from the enclosing scope, so
								// the same message text that was shown is handed to the news
								// screen.
								openNews(message, newsUrl);
							}
						});
			} else if (action != null && action.equalsIgnoreCase("notification")) {
				String title = intent.getStringExtra("title");
				String message = intent.getStringExtra("message");
				app.showMessage(MainActivity.this, title, message);
			}
		}
	};

	/**
	 * Opens the news message and its link in the web view activity.
	 */
	private void openNews(String message, String newsUrl) {
		// WebViewActivity picks what to display from the MESSAGE extra; here "news" with the
		// message and link extras.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("com.prilania.alquran.MESSAGE", "news");
		intent.putExtra("message", message);
		intent.putExtra("news_url", newsUrl);
		startActivity(intent);
	}

	/**
	 * Navigates to the given chapter / verse. Out-of-range values fall back to
	 * 1 before the chapter is loaded.
	 */
	private void openVerse(int chapter, int verse) {
		// Example: chapter 0 or a number above surahCount becomes 1, and verse -3 becomes 1; the
		// chapter is loaded at row app.getSurahIndex(chapter) with the current translation.
		if (chapter < 1 || chapter > app.repository.surahCount) chapter = 1;
		if (verse < 1) verse = 1;
		loadChapter(app.getSurahIndex(chapter), chapter, app.settings.get("translation").getAsString("value"), verse);
	}

	/**
	 * Checks that Google Play services are available. Shows the error dialog if
	 * the problem is recoverable, otherwise finishes the activity.
	 */
	private boolean checkPlayServices() {
		// Returns true only for SUCCESS; both failure branches return false, and onCreate then
		// skips starting the registration service.
		GoogleApiAvailability checker = GoogleApiAvailability.getInstance();
		int resultCode = checker.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (checker.isUserResolvableError(resultCode)) {
				// A user-resolvable problem shows the Play services error dialog while the
				// activity stays open; otherwise the activity finishes.
				checker.getErrorDialog(this, resultCode, 9000).show();
			} else {
				Log.i("MainActivity", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Handles a double tap on a verse: selects it and starts recitation from it.
	 */
	private void onVerseDoubleTapped(AdapterView<?> parent, View view, int position, long id) {
		// Recitation ids are 1-based while list positions are 0-based, hence position + 1; the
		// seekbar takes the 0-based position.
		app.repository.setRecitationId(position + 1);
		quranList.setItemChecked(position, true);
		jumpSeekBar.setProgress(position);
		updateCommentaryButton();
		// With userNavigating true, onProgress stops playback when the next verse's start time is
		// reached and onCompleted does not continue, so a double tap plays only the tapped verse.
		app.userNavigating = true;
		// playVerseAudio toggles: if the verse player is already in state 2 this call stops it
		// instead of starting the new verse.
		playVerseAudio();
	}

	/**
	 * Handles a single tap on a verse: reveals the bars if they were hidden,
	 * hides them when the selected verse is tapped again, otherwise selects
	 * the tapped verse.
	 */
	private void onVerseTapped(AdapterView<?> parent, View view, int position, long id) {
		// Three cases: bars hidden, so show them and select; the already-selected verse tapped, so
		// hide the bars; any other verse, so select it and refresh the commentary button.
		if (toolbarHidden) {
			setActionbarHidden(false);
			setToolbarHidden(false);
			app.repository.setRecitationId(position + 1);
			quranList.setItemChecked(position, true);
			jumpSeekBar.setProgress(position);
		} else if (position + 1 == app.repository.getRecitationId()) {
			setActionbarHidden(true);
			setToolbarHidden(true);
		} else {
			app.repository.setRecitationId(position + 1);
			quranList.setItemChecked(position, true);
			jumpSeekBar.setProgress(position);
			updateCommentaryButton();
		}
	}

	/**
	 * Shows or hides the bottom toolbar with the supplied animation.
	 */
	public void setToolbarHidden(boolean hide) {
		// The early returns make repeated calls harmless, which the scroll listener relies on
		// since it calls this on every scroll event; visibility itself changes in the animation
		// listeners.
		if (hide) {
			if (toolbarHidden) return;
			toolbarContainer.startAnimation(slideDownToolbar);
			toolbarHidden = true;
		} else {
			if (!toolbarHidden) return;
			toolbarContainer.startAnimation(slideUpToolbar);
			toolbarHidden = false;
		}
	}

	/**
	 * Builds a shareable text message containing the requested verse and its
	 * translation, then opens the system share sheet.
	 */
	public void shareVerse(int verseNumber) {
		// verseNumber is 1-based and indexes chapterData "quran" at verseNumber - 1; the heading
		// uses the current surah number while the title comes from the currentChapter row.
		StringBuilder verse = new StringBuilder();
		int sura = app.repository.getCurrentSura();
		String chapterTitle = app.getChapterName(currentChapter);
		verse.append(String.format(Locale.getDefault(), "%s %d %s %d. %s\n--------------------------\n", getString(R.string.holy_quran_verse), verseNumber, getString(R.string.of_chapter), sura, chapterTitle));
		ArrayList<ContentValues> quran = app.chapterData.get("quran");
		verse.append(quran.get(verseNumber - 1).getAsString("text"));
		verse.append("\n\n");
		// The translation block is added only when translations are displayed, the translation
		// list exists and it has an entry for this verse; otherwise only the Arabic text and
		// signature are shared.
		if (app.preferences.getBoolean("display_translation", true) && app.chapterData.get("translation") != null && app.chapterData.get("translation").size() > verseNumber - 1) {
			// Falls back to translation id 33 when no preference is stored, matching the default
			// used in setSetting and copyVerse.
			int translationId = app.preferences.getInt("translation", 33);
			ContentValues translation = app.repository.findTableRowById("translations", translationId);
			verse.append(String.format(Locale.getDefault(), "%s %s %s\n-------------------\n", translation.getAsString("label"), translation.getAsString("language"), getString(R.string.translation)));
			verse.append(app.chapterData.get("translation").get(verseNumber - 1).getAsString("text"));
			verse.append("\n\n");
		}
		// The signature line and site link close the message in every case.
		verse.append(String.format(Locale.getDefault(), "%s\n%s", getString(R.string.share_signature), "https://www.quran-reader.example/"));
		shareText(verse.toString(), getString(R.string.share_verse));
	}

	/**
	 * Opens the system share sheet with the supplied plain-text payload.
	 */
	public void shareText(String message, String title) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setType("text/plain");
		// A chooser is always shown, so the user picks the receiving app each time.
		startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Asks whether to download the selected recitation for just this chapter or for all chapters;
	 * DialogChoiceListener receives the chapter number and the recitation folder name to act on
	 * the choice.
	 */
	public void promptRecitationDownload(final int chapter) {
		final String recitationFile = app.settings.get("recitation").getAsString("value");
		String recitationLabel = app.settings.get("recitation").getAsString("label");
		// Chapter is a surah number, so it is converted with app.getSurahIndex before looking up
		// the displayed name.
		String message = String.format(Locale.getDefault(), "%s %s %s %d. %s.", getString(R.string.download), recitationLabel, getString(R.string.recitation_for_chapter), chapter, app.getChapterName(app.getSurahIndex(chapter)));
		app.showChoiceDialog(this,
				message,
				new String[]{getString(R.string.this_chapter_only), getString(R.string.all_chapters), getString(R.string.cancel)},
				-1,
				new DialogChoiceListener(this, chapter, recitationFile));
	}

	/**
	 * Launches the bookmark management activity, passing along the font sizes
	 * and reading direction preferences.
	 */
	public void openBookmarks() {
		// Request code 3 makes onActivityResult load the chapter and verse the bookmark screen
		// returns.
		Intent intent = new Intent(this, BookmarkActivity.class);
		intent.putExtra("com.prilania.alquran.MESSAGE", getString(R.string.bookmarks_title));
		int translationFontSize = app.settings.get("translation_font_size").getAsInteger("value");
		intent.putExtra("font_size", translationFontSize);
		// The smaller size is 85 percent of the translation size; a size of 20 gives 17 after the
		// cast to int.
		intent.putExtra("font_size_english", (int) DisplayUtils.percentOf(85, translationFontSize));
		if (app.settings.get("translation").getAsInteger("textDirection") == 1) {
			intent.putExtra("text_direction_rtl", true);
		} else {
			intent.putExtra("text_direction_rtl", false);
		}
		startActivityForResult(intent, 3);
	}

	/**
	 * Shows the bookmark editor for the currently selected verse: lets the
	 * user add, edit or remove a bookmark and persists the change.
	 */
	public void editBookmark(String title) {
		// Works on the selected verse of the current surah and reads the hasBookmark flag from the
		// cached indexes list at verse - 1.
		final int sura = app.repository.getCurrentSura();
		final int verse = app.repository.getRecitationId();
		if (app.chapterData.get("indexes").get(verse - 1).getAsInteger("hasBookmark") == 1) {
			final ContentValues bookmark = app.repository.getBookmark(sura, verse);
			// The title argument is replaced by the stored title, so the dialog always starts from
			// what is saved.
			title = bookmark != null ? bookmark.getAsString("title") : null;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(getString(R.string.edit_boomark));
			alertDialogBuilder.setMessage(getString(R.string.option_title_bookmark));
			View rootView = getLayoutInflater().inflate(R.layout.input_edittext, (ViewGroup) findViewById(R.id.container), false);
			final EditText input = (EditText) rootView.findViewById(R.id.input);
			input.setSingleLine(true);
			alertDialogBuilder.setView(rootView);
			input.setText(title);
			alertDialogBuilder
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String title = input.getText().toString();
							// Clearing the cached flag before calling editBookmark again makes
							// that call take the else branch, so an edit is saved through
							// addBookmark with the new title.
							app.chapterData.get("indexes").get(verse - 1).put("hasBookmark", 0);
							editBookmark(title);
						}
					})
					.setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							app.repository.removeBookmark(sura, verse);
							app.chapterData.put("indexes", app.repository.getBookmarkNoteStatus(sura));
							// Saving the scroll state and setting restoreScroll makes refreshViews
							// put the list back where it was after rebuilding the adapter.
							saveScrollState();
							restoreScroll = true;
							refreshViews(app.repository.getRecitationId());
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// Here title is the argument as given; the long-press menu passes an empty string for
			// a new bookmark.
			app.repository.addBookmark(sura, verse, title);
			app.chapterData.put("indexes", app.repository.getBookmarkNoteStatus(sura));
			saveScrollState();
			restoreScroll = true;
			refreshViews(app.repository.getRecitationId());
		}
	}

	/**
	 * Returns the transliterated names of all surahs.
	 */
	public List<String> getSurahTransliterations() {
		// Order follows the unsorted names table; the list feeds the quick-navigation suggestions.
		List<String> entries = new ArrayList<>();
		for (ContentValues surah : app.repository.getTable("surahNamesUnsorted")) {
			entries.add(surah.getAsString("transliteration"));
		}
		return entries;
	}

	/**
	 * Finds the chapter number whose transliterated name contains the supplied query.
	 */
	public int findSuraByName(String name) {
		for (ContentValues surah : app.repository.getTable("surahNamesUnsorted")) {
			// Matching is a case-sensitive substring test and the first matching row wins; an
			// empty name matches the first row.
			if (surah.getAsString("transliteration").contains(name)) {
				return surah.getAsInteger("sura");
			}
		}
		// Returns 0 when nothing matches, which jumpToSearch treats as not found.
		return 0;
	}

	/**
	 * Opens the translation comparison activity for the given verse.
	 */
	public void openCompare(int chapter, int verse) {
		Intent intent = new Intent(this, CompareActivity.class);
		// The screen title is the name of the chapter at currentChapter.
		intent.putExtra("com.prilania.alquran.MESSAGE", app.getChapterName(currentChapter));
		int translationFontSize = app.settings.get("translation_font_size").getAsInteger("value");
		intent.putExtra("font_size", translationFontSize);
		intent.putExtra("font_size_english", (int) DisplayUtils.percentOf(85, translationFontSize));
		startActivity(intent);
	}

	/**
	 * Copies the current verse (Arabic + translation) to the clipboard.
	 */
	public void copyVerse() {
		StringBuilder verseText = new StringBuilder();
		int sura = app.repository.getCurrentSura();
		int verse = app.repository.getRecitationId();
		// The heading and clip label use surah:verse, for example 2:255.
		verseText.append(String.format(Locale.getDefault(), "%s %d:%d\n-------------------\n", getString(R.string.holy_quran), sura, verse));
		ArrayList<ContentValues> quran = app.chapterData.get("quran");
		verseText.append(quran.get(verse - 1).getAsString("text"));
		verseText.append("\n\n");
		// Translation text is added under the same three conditions as in shareVerse.
		if (app.preferences.getBoolean("display_translation", true) && app.chapterData.get("translation") != null && app.chapterData.get("translation").size() > verse - 1) {
			int translationId = app.preferences.getInt("translation", 33);
			ContentValues translation = app.repository.findTableRowById("translations", translationId);
			verseText.append(String.format(Locale.getDefault(), "%s %s %s\n-------------------\n", translation.getAsString("label"), translation.getAsString("language"), getString(R.string.translation)));
			verseText.append(app.chapterData.get("translation").get(verse - 1).getAsString("text"));
			verseText.append("\n");
		}
		String label = String.format(Locale.getDefault(), "%s %d:%d", getString(R.string.quran_verse), sura, verse);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(label, verseText.toString());
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Loads the given surah on a background thread, then refreshes the UI when
	 * done.
	 */
	public void loadChapter(int index, final int sura, final String translation, final int verse) {
		// Playback in state 2 is stopped before the chapter data is swapped, so verse timings
		// never run against another chapter.
		if (app.audioPlayer.getState() == 2) {
			app.audioPlayer.stop();
		}
		// Set on the calling thread before the load starts, so title and commentary lookups
		// already use the new row.
		currentChapter = index;
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread and replaces app.chapterData and the recitation id; views
				// are touched only afterwards in onPostExecute.
				loadChapterData(sura, translation, verse);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				refreshViews(app.repository.getRecitationId());
			}
		}.execute();
		// The actionbar is revealed immediately, without waiting for the background load.
		setActionbarHidden(false);
	}

	/**
	 * Loads the next surah (wrapping around at the end of the Quran).
	 */
	public void nextChapter() {
		// Index 113 is treated as the last row, so it wraps to 0; index 5 becomes 6. The surah
		// number comes from the id of that surahNames row.
		int index = currentChapter;
		if (index < 113) {
			index += 1;
		} else {
			index = 0;
		}
		loadChapter(index, app.repository.getTable("surahNames").get(index).getAsInteger("id"), app.settings.get("translation").getAsString("value"), 1);
	}

	/**
	 * Loads the previous surah (wrapping around at the beginning of the Quran).
	 */
	public void previousChapter() {
		// Index 0 wraps to 113, the last row; other indexes step back by one.
		int index = currentChapter;
		if (index > 0) {
			index -= 1;
		} else {
			index = 113;
		}
		loadChapter(index, app.repository.getTable("surahNames").get(index).getAsInteger("id"), app.settings.get("translation").getAsString("value"), 1);
		currentChapter = index;
	}

	/**
	 * Creates the task and a horizontal progress dialog; the int action is carried by the task and
	 * returned to onFinished to choose the follow-up step.
	 */
	public void startDownloads(ArrayList<Map<String, String>> files, boolean headersOnly, boolean unzip, String title, int action) {
		downloader = new DownloadTask(this, files, this, headersOnly, unzip, action);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable by back or outside touch, so the Cancel button is the user's only way to
		// stop the download, and it calls downloader.cancel before dismissing.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("");
		progressDialog.setTitle(title);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloader.cancel();
				dialog.dismiss();
			}
		});
		progressDialog.show();
	}

	/**
	 * Queues downloads for the chapter recitation files in the supplied list
	 * that are missing or incomplete.
	 */
	public void downloadRecitation(List audioFiles) {
		// A null or empty list shows the same toast and starts nothing.
		if (audioFiles == null) {
			Toast.makeText(this, getString(R.string.failed_prepare_audio_list), Toast.LENGTH_SHORT).show();
			return;
		}
		if (audioFiles.size() < 1) {
			Toast.makeText(this, getString(R.string.failed_prepare_audio_list), Toast.LENGTH_SHORT).show();
			return;
		}
		String recitationFile = app.settings.get("recitation").getAsString("value");
		String recitationName = app.settings.get("recitation").getAsString("label");
		String surahNameColumn = app.getSurahNameColumn();
		ArrayList<Map<String, String>> files = new ArrayList<>();
		for (Object entry : audioFiles) {
			Map<String, Object> audioFile = (Map<String, Object>) entry;
			// Files are named by zero-padded chapter id: id 7 becomes "007.mp3".
			String fileName = String.format(Locale.US, "%03d.mp3", Integer.parseInt(audioFile.get("id").toString()));
			// The chapter name comes from the column named by app.getSurahNameColumn(), read by
			// chapter number minus one.
			String chapterName = app.repository.getTable("surahNamesUnsorted").get(Integer.parseInt(audioFile.get("id").toString()) - 1).getAsString(surahNameColumn);
			File targetFile = app.getFile(fileName, "recitations/" + recitationFile, app.defaultStorage);
			// A file of at least 1024 bytes counts as downloaded and is skipped; a smaller one is
			// deleted below and queued again.
			if (targetFile.exists() && targetFile.length() >= 1024) {
				continue;
			}
			Map<String, String> file = new HashMap<>();
			file.put("url", audioFile.get("url").toString());
			file.put("path", targetFile.getParent());
			file.put("fileName", fileName);
			file.put("extension", "mp3");
			file.put("message", String.format(Locale.getDefault(), "%s %s.\n\n%d. %s", getString(R.string.download_recitation_of), recitationName, Integer.parseInt(audioFile.get("id").toString()), chapterName));
			files.add(file);
			app.deleteFile(targetFile);
		}
		// When every file is already present an empty list is still passed on; action 2 makes
		// onFinished repopulate the chapter list.
		startDownloads(files, false, false, getString(R.string.downloading_recitation_title), 2);
	}

	/**
	 * Queues the selected translation zip for download.
	 */
	public void downloadTranslation(int translationId) {
		ContentValues translation = app.repository.findTableRowById("translations", translationId);
		ArrayList<Map<String, String>> files = new ArrayList<>();
		Map<String, String> file = new HashMap<>();
		// Only the parent folder of this path is used as the download target; the zip lands beside
		// where the unpacked translation is expected.
		File translationFile = app.getFile(translation.getAsString("value"), "", app.defaultStorage);
		file.put("url", "https://www.quran-reader.example/static/files/translations/" + translation.getAsString("value") + ".zip");
		file.put("path", translationFile.getParent());
		file.put("fileName", translation.getAsString("value") + ".zip");
		file.put("extension", "zip");
		file.put("message", String.format(Locale.getDefault(), "%s %s %s %s.", getString(R.string.downloading), translation.getAsString("language"), getString(R.string.translation_of), translation.getAsString("label")));
		files.add(file);
		// Remembered so that onFinished with action 1 can switch to this translation once the zip
		// is in place.
		pendingTranslation = translationId;
		startDownloads(files, false, true, getString(R.string.downloading_translation), 1);
	}

	/**
	 * Reads all of the data displayed in the main list (verses, translation,
	 * juz info and bookmark/note state) for the given surah.
	 */
	public void loadChapterData(int sura, String translation, int verse) {
		// Runs on the background thread from loadChapter; the new map is filled first and assigned
		// to app.chapterData in one step.
		Map<String, ArrayList<ContentValues>> result = new HashMap<>();
		String quranText = app.settings.get("quran_text").getAsString("value");
		result.put("quran", app.repository.getSuraVerses(sura, quranText));
		// With translations hidden the "translation" key is absent, which is why shareVerse,
		// copyVerse, refreshViews and updateCommentaryButton check for null.
		if (app.preferences.getBoolean("display_translation", true)) {
			String translationPath = app.getFile(translation, "", app.defaultStorage).getAbsolutePath();
			result.put("translation", app.repository.getTranslationVerses(sura, translationPath));
		}
		result.put("juz", app.repository.getJuz(sura));
		result.put("indexes", app.repository.getBookmarkNoteStatus(sura));
		app.chapterData = result;
		// A one-time 280 ms pause after a drawer selection; the flag is cleared before sleeping so
		// later loads are not delayed.
		if (delayNextLoad) {
			delayNextLoad = false;
			try {
				Thread.sleep(280);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Sets the requested verse as selected and records the surah, which startup and the
		// settings handlers use to reload the same chapter.
		app.repository.setRecitationId(verse);
		app.preferences.putInt("last_opened_chapter", sura);
	}

	/**
	 * Reads the last scrolled verse from the preferences and resets the scroll offset.
	 */
	public void restoreScrollState() {
		// Only the list position is persisted; the pixel offset restarts at 0.
		lastScrolledVerse = app.preferences.getInt("last_scrolled_verse", 0);
		scrollOffset = 0;
	}

	public void initAudioPlayer() {
		// Created only when absent; onDestroy releases and nulls it, so a recreated activity gets
		// a fresh player.
		if (app.audioPlayer == null) {
			app.audioPlayer = new AudioPlayer(this);
		}
	}

	/**
	 * Resolves the top action bar views and wires their click listeners to the
	 * matching drawers/chapter navigation actions.
	 */
	public void bindActionbar() {
		// Called in onCreate after setContentView, since the views are looked up in the inflated
		// layout.
		actionbarContainer = findViewById(R.id.actionbar_container);
		chapterTitle = (TextView) findViewById(R.id.chapter_title);
		settingsButton = (ImageButton) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingsDrawer.setDrawerOpen(true);
			}
		});
		chapterListButton = (ImageButton) findViewById(R.id.chapter_list_button);
		chapterListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chapters drawer opens through its own method rather than the settings
				// drawer's.
				chaptersDrawer.setDrawerVisible(true);
			}
		});
		nextChapterButton = (ImageButton) findViewById(R.id.next_chapter_button);
		nextChapterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextChapter();
			}
		});
		previousChapterButton = (ImageButton) findViewById(R.id.previous_chapter_button);
		previousChapterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousChapter();
			}
		});
	}

	@Override
	public void onFileStart(DownloadTask downloader, String url, final String message, Context context) {
		// Progress callbacks are posted to the UI thread before touching the dialog, and only for
		// the current download.
		if (this.downloader == downloader) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.setMessage(message);
				}
			});

		}
	}

	/**
	 * Hooks up the detailbar views (verse jump seekbar, chapter name/detail text).
	 */
	public void bindDetailbar() {
		detailbarContainer = findViewById(R.id.detailbar_container);
		chapterNameView = (TextView) findViewById(R.id.chapter_name);
		chapterDetailView = (TextView) findViewById(R.id.chapter_detail);
		// The detail text can be scrolled in place; refreshViews resets it to the top.
		chapterDetailView.setMovementMethod(new ScrollingMovementMethod());
		verseNumberView = (TextView) findViewById(R.id.verse_number);
		jumpSeekBar = (SeekBar) findViewById(R.id.jump_seekbar);
		jumpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Seekbar progress is 0-based, so the label shows progress + 1: progress 0 shows
				// verse 1.
				verseNumberView.setText(String.format(Locale.getDefault(), "%d", progress + 1));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the list jumps to the chosen verse and the detailbar hides; the
				// recitation id is not changed here.
				quranList.setItemChecked(jumpSeekBar.getProgress(), true);
				quranList.setSelection(jumpSeekBar.getProgress());
				setDetailbarHidden(true);
			}
		});
		// detailbarHidden starts false, so this runs the hide animation, whose listener sets the
		// bar to GONE.
		setDetailbarHidden(true);
	}

	@Override
	public void onStart(DownloadTask downloader, Context context) {
		if (this.downloader == downloader) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.setMessage(getString(R.string.preparing_download));
				}
			});
		}
	}

	/**
	 * Resolves and wires the bottom toolbar buttons. The search button also
	 * responds to long-clicks (opens the quick-nav dialog).
	 */
	public void bindToolbar() {
		// Only the search button gets a listener here; clicks on these buttons are dispatched by
		// id in toolbarButtonClick.
		toolbarContainer = findViewById(R.id.toolbar_container);
		bookmarkButton = (ImageButton) findViewById(R.id.bookmark);
		reciteButton = (ImageButton) findViewById(R.id.recite);
		shareButton = (ImageButton) findViewById(R.id.share);
		compareButton = (ImageButton) findViewById(R.id.compare);
		commentaryButton = (ImageButton) findViewById(R.id.commentary);
		searchButton = (ImageButton) findViewById(R.id.search);
		searchButton.setLongClickable(true);
		searchButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				toolbarButtonLongClick(v);
				return true;
			}
		});
	}

	@Override
	public void onHeaders(DownloadTask downloader, Map<String, List<String>> headers, Context context) {
	}

	/**
	 * Parses the quick-nav input and navigates to the matching chapter /
	 * verse, either by numeric chapter:verse reference, by surah name or by
	 * verse text.
	 */
	public void jumpToSearch(String query, View inputView) {
		// The keyboard is hidden first, whatever the query turns out to be.
		toggleKeyboard(true, inputView);
		if (query != null) {
			// Leading commas and spaces are dropped, then the query is split on colon, slash, dot,
			// comma or whitespace: "2:255" gives ["2","255"], "Yasin" gives one part, and "2 abc"
			// gives two.
			String[] parts = query.replaceAll("^[,\\s]+", "").split("[:/.,\\s]+");
			if (parts.length > 1) {    //jump to sura:aya
				try {
					int sura = Integer.parseInt(parts[0]);
					int verse = Integer.parseInt(parts[1]);
					// A verse reference loads only for a surah from 1 to surahCount and a verse
					// above 0; otherwise nothing happens.
					if (sura > 0 && sura <= app.repository.surahCount && verse > 0) {
						loadChapter(app.getSurahIndex(sura), sura, app.settings.get("translation").getAsString("value"), verse);
					}
				} catch (Exception e) {
					// A non-numeric part lands here and the whole query is tried as verse text
					// instead.
					ContentValues verseFound = findVerseByText(query);
					if (verseFound != null) {
						int sura = verseFound.getAsInteger("sura");
						int verse = verseFound.getAsInteger("aya");
						if (sura > 0 && sura <= app.repository.surahCount) {
							loadChapter(app.getSurahIndex(sura), sura, app.settings.get("translation").getAsString("value"), verse);
						}
					}
					Log.e("MainActivity", e.getMessage());
				}
			} else if (parts.length > 0) {  //jump to sura
				try {
					// A single numeric part opens that surah at verse 1; a non-numeric one throws
					// and is treated as a name.
					int sura = Integer.parseInt(parts[0]);
					if (sura > 0 && sura <= app.repository.surahCount) {
						loadChapter(app.getSurahIndex(sura), sura, app.settings.get("translation").getAsString("value"), 1);
					}
				} catch (Exception e) {
					// Name lookup first; only if it finds nothing in range is the text search
					// tried.
					int sura = findSuraByName(parts[0]);
					if (sura <= 0 || sura > app.repository.surahCount) {
						ContentValues verseFound = findVerseByText(query);
						if (verseFound != null) {
							sura = verseFound.getAsInteger("sura");
							int verse = verseFound.getAsInteger("aya");
							if (sura > 0 && sura <= app.repository.surahCount) {
								loadChapter(app.getSurahIndex(sura), sura, app.settings.get("translation").getAsString("value"), verse);
							}
						}
					} else {
						loadChapter(app.getSurahIndex(sura), sura, app.settings.get("translation").getAsString("value"), 1);
					}
				}
			}
		}
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}

	@Override
	public void onSettingSelected(final int position) {
		FragmentManager fragmentManager = getFragmentManager();
		// The container is replaced with a SectionFragment numbered position + 1 before the
		// setting runs.
		fragmentManager.beginTransaction()
				.replace(R.id.container, SectionFragment.newInstance(position + 1))
				.commit();
		setSetting(position);
		// Rows built with close_on_click true close the drawer 500 ms after the tap.
		if (drawerItems.get(position).getAsBoolean("close_on_click")) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					settingsDrawer.setDrawerOpen(false);
				}
			}, 500);
		}
	}

	/**
	 * Creates the show/hide animations for the toolbar, actionbar and detailbar
	 * so the UI can slide them in and out.
	 */
	public void loadAnimations() {
		// Hide animations set their bar GONE when they end and show animations set it VISIBLE when
		// they start, so the bar is visible for the whole slide; note toolbar hides by sliding
		// down, the actionbar and detailbar hide by sliding up.
		slideDownToolbar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_toolbar);
		slideDownToolbar.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				toolbarContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		slideUpToolbar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_toolbar);
		slideUpToolbar.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				toolbarContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the toolbar has slid into view the commentary button is refreshed for the
				// selected verse.
				updateCommentaryButton();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		slideDownActionbar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_actionbar);
		slideDownActionbar.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				actionbarContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		slideUpActionbar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_actionbar);
		slideUpActionbar.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				actionbarContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		slideDownDetailbar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_detailbar);
		slideDownDetailbar.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				detailbarContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		slideUpDetailbar = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_detailbar);
		slideUpDetailbar.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				detailbarContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	@Override
	public void onFileDone(DownloadTask downloader, Context context) {
	}

	public void moveStorage() {
		// A stored location of 0 moves files from public external to private internal storage; any
		// other value moves them the other way.
		int currentLocation = app.preferences.getInt("storage_location", 0);
		AlQuranApp.StorageLocation from;
		AlQuranApp.StorageLocation to;
		if (currentLocation == 0) {
			from = AlQuranApp.StorageLocation.PUBLIC_EXTERNAL;
			to = AlQuranApp.StorageLocation.PRIVATE_INTERNAL;
		} else {
			from = AlQuranApp.StorageLocation.PRIVATE_INTERNAL;
			to = AlQuranApp.StorageLocation.PUBLIC_EXTERNAL;
		}
		// Empty names resolve the root folders of both storage locations.
		File source = app.getFile("", "", from);
		File target = app.getFile("", "", to);
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setCancelable(false);
		FileCopyTask copier = new FileCopyTask(
				this,
				source,
				target,
				true,
				"(.*)help.html(.*)|(.*)quran.db(.*)|(.*)quranProperties(.*)|(.*)recitationTiming(.*)|(.*)style.css(.*)|" +
						"(.*)userData(.*)|(.*)updateMessage(.*)",
				new FileCopyTask.CopyListener() {
					@Override
					public void onStart() {
						progress.setTitle(getString(R.string.moving_files));
						progress.setMessage(" ");
						progress.show();
					}

					// On error storage_moved stays false, so the move runs again on the next start;
					// the chapter still loads from the new location.
					@Override
					public void onError(String errorMessage) {
						progress.dismiss();
						app.showMessage(MainActivity.this, getString(R.string.moving_files), errorMessage);
						int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
						loadChapter(app.getSurahIndex(lastOpened), lastOpened, app.settings.get("translation").getAsString("value"), 1);
					}

					@Override
					public void onFileCopied(final String sourcePath, String targetPath) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.setMessage(sourcePath);
							}
						});
					}

					@Override
					public void onFinished(String targetPath) {
						progress.dismiss();
						// Success marks the move done so onCreate loads the chapter directly next
						// time; both outcomes reload the last chapter because onCreate skips its
						// own load while a move is pending.
						app.preferences.putBoolean("storage_moved", true);
						int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
						loadChapter(
								app.getSurahIndex(lastOpened),
								app.preferences.getInt("last_opened_chapter", 1),
								app.settings.get("translation").getAsString("value"),
								1
						);
					}
				}
		);
		copier.execute();
	}

	@Override
	public Map<String, ArrayList<ContentValues>> getChapters() {
		// The chapters drawer receives the surahNames table under two keys.
		Map<String, ArrayList<ContentValues>> chaptersList = new HashMap<>();
		// Both keys map to the same surahNames table. After a re-sort the chapter being read
		// stands at another row.
		currentChapter = app.getSurahIndex(app.repository.getCurrentSura());
		chaptersList.put("surah", app.repository.getTable("surahNames"));
		chaptersList.put("surahNames", app.repository.getTable("surahNames"));
		return chaptersList;
	}

	/**
	 * Shows the note editor for the currently selected verse, allowing the
	 * user to add, edit or remove a note.
	 */
	public void editNote() {
		final int sura = app.repository.getCurrentSura();
		final int verse = app.repository.getRecitationId();
		ContentValues note = app.repository.getNote(sura, verse);
		// noteText stays null when the verse has no note, leaving the editor empty.
		String noteText = null;
		if (note != null) {
			noteText = note.getAsString("note");
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// The dialog title reflects the cached hasNote flag of this verse.
		alertDialogBuilder.setTitle(getString(app.chapterData.get("indexes").get(verse - 1).getAsInteger("hasNote") == 1 ? R.string.edit_note : R.string.add_note));
		View rootView = getLayoutInflater().inflate(R.layout.input_edittext, (ViewGroup) findViewById(R.id.container), false);
		final EditText input = (EditText) rootView.findViewById(R.id.input);
		input.setSingleLine(false);
		alertDialogBuilder.setView(rootView);
		input.setText(noteText);
		alertDialogBuilder
				.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String noteText = input.getText().toString();
						// Blank or whitespace-only text saves nothing and leaves any existing note
						// as it is.
						if (noteText.trim().length() > 0) {
							app.repository.addNote(sura, verse, noteText);
							app.chapterData.put("indexes", app.repository.getBookmarkNoteStatus(sura));
							saveScrollState();
							restoreScroll = true;
							refreshViews(app.repository.getRecitationId());
						}
					}
				})
				.setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						app.repository.removeNote(sura, verse);
						app.chapterData.put("indexes", app.repository.getBookmarkNoteStatus(sura));
						saveScrollState();
						restoreScroll = true;
						refreshViews(app.repository.getRecitationId());
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onFinished(DownloadTask downloader, Context context, int action) {
		// Only the current task's completion counts; action 1 applies the pending translation, 2
		// repopulates the chapter list after recitation downloads, and 4 reopens commentary
		// without asking to download again.
		if (this.downloader == downloader) {
			progressDialog.dismiss();
			if (action == 1) {
				changeTranslation(pendingTranslation);
			} else if (action == 2) {
				chaptersDrawer.populateChapterList();
			} else if (action == 4) {
				openCommentary(false);
			}
		}
	}

	@Override
	public void onFileSaved(DownloadTask downloader, String fileName, String message, Context context) {
	}

	@Override
	public void onStopping(AudioPlayer player, String dataSource) {
		// Player callbacks compare against app.audioPlayer so events from another player instance
		// are ignored.
		if (player == app.audioPlayer) {
			app.setPlaybackActive(this, false);
		}
	}

	public void openAbout() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("com.prilania.alquran.MESSAGE", "about");
		startActivity(intent);
	}

	@Override
	public void onCompleted(AudioPlayer player, String dataSource) {
		// When playback finishes normally the playing flags are cleared, then the repeat
		// preference decides what comes next unless the user started a single verse.
		if (player == app.audioPlayer) {
			app.setPlaybackActive(this, false);
			app.setPlaying(false);
			if (app.userNavigating) {
				return;
			}
			// Default mode 4; 2 moves to the next chapter except after the last surah, 3 restarts
			// the same chapter at verse 1, 4 always moves on with wrap-around, and other values
			// stop.
			int repeat = app.preferences.getInt("recite_repeat", 4);
			switch (repeat) {
				case 2:
					if (app.repository.getCurrentSura() < app.repository.surahCount) {
						// recitePending makes refreshViews start playback once the next chapter's
						// data is loaded.
						recitePending = true;
						nextChapter();
					}
					break;
				case 3:
					app.repository.setRecitationId(1);
					quranList.setItemChecked(app.repository.getRecitationId() - 1, true);
					quranList.smoothScrollToPosition(app.repository.getRecitationId() - 1);
					playVerseAudio();
					break;
				case 4:
					recitePending = true;
					nextChapter();
					break;
			}
		}
	}

	public void openCommentary(boolean shouldDownload) {
		ContentValues translation = app.repository.findTableRowById("translations", app.preferences.getInt("translation", 33));
		// The commentary database is named from the translation's language: "English" gives
		// "EnglishCommentary.db".
		String commentaryFile = translation.getAsString("language") + "Commentary.db";
		File commentary = app.getFile(commentaryFile, "", app.defaultStorage);
		if (commentary.exists()) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("com.prilania.alquran.MESSAGE", "commentary");
			String englishTitle = app.getChapterName(currentChapter);
			// The chapter number is the id of the surahNames row at currentChapter.
			intent.putExtra("chapter_number", app.repository.getTable("surahNames").get(currentChapter).getAsInteger("id"));
			intent.putExtra("english_title", englishTitle);
			startActivity(intent);
		} else if (shouldDownload) {
			ArrayList<Map<String, String>> files = new ArrayList<>();
			Map<String, String> file = new HashMap<>();
			commentaryFile = commentaryFile + ".zip";
			file.put("url", "https://www.quran-reader.example/static/files/commentary/" + commentaryFile);
			file.put("path", commentary.getParent());
			file.put("fileName", commentaryFile);
			file.put("extension", "zip");
			file.put("message", String.format(Locale.getDefault(), "%s %s %s", getString(R.string.one_time_fetch_of), translation.getAsString("language"), getString(R.string.one_time_fetch_end)));
			files.add(file);
			// Action 4 routes completion back to openCommentary(false).
			startDownloads(files, false, true, getString(R.string.downloading_commentary_title), 4);
		} else {
			app.showMessage(this, getString(R.string.no_commentary_title), String.format(Locale.getDefault(), "%s %s",
					translation.getAsString("language"), getString(R.string.commentary_not_found)));
		}
	}

	@Override
	public void onResumed(AudioPlayer player, String url) {
		if (player == app.audioPlayer) {
			app.setPlaybackActive(this, true);
		}
	}

	public void openHelp() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("com.prilania.alquran.MESSAGE", "help");
		startActivity(intent);
	}

	@Override
	public void onStopped(AudioPlayer player, String dataSource) {
		if (player == app.audioPlayer) {
			app.setPlaybackActive(this, false);
			app.setPlaying(false);
		}
	}

	public void openManageFiles() {
		Intent intent = new Intent(this, ManageFilesActivity.class);
		intent.putExtra("com.prilania.alquran.MESSAGE", "manage_files");
		// Request code 1 makes onActivityResult repopulate the chapter list when files were
		// changed.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onDrawerFullyOpened() {
		setActionbarHidden(false);
	}

	/**
	 * Persists the chosen translation, reloads all data and refreshes the UI.
	 */
	public void changeTranslation(int translationId) {
		// Persist first, because reloadData and the rebuilt drawer read the stored translation.
		app.preferences.putInt("translation", translationId);
		app.reloadData();
		settingsDrawer.setItems(buildDrawerItems());
		settingsDrawer.reloadAdapter();
		int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
		loadChapter(app.getSurahIndex(lastOpened), lastOpened, app.settings.get("translation").getAsString("value"), 1);
		// Safe to set after loadChapter since the reload finishes asynchronously and refreshViews
		// reads the flag later.
		restoreScroll = true;
		// Any pending translation change is marked handled.
		app.translationChanged = false;
	}

	@Override
	public void onJuzSelected(final int index) {
		// Replaces the container fragment with a SectionFragment numbered by the juz index.
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, SectionFragment.newInstance(index))
				.commit();
		delayNextLoad = true;
		// The juz table row gives both the surah and the verse where that juz starts.
		int sura = app.repository.getTable("juz").get(index).getAsInteger("sura");
		int verse = app.repository.getTable("juz").get(index).getAsInteger("aya");
		loadChapter(app.getSurahIndex(sura), sura, app.settings.get("translation").getAsString("value"), verse);
	}

	/**
	 * Dispatches a settings drawer row click to the appropriate dialog or
	 * action based on the row's function id.
	 */
	public void setSetting(int settingNumber) {
		// Scroll is saved first so settings that reload the chapter can put the list back where it
		// was.
		saveScrollState();
		// Section rows carry function 0, which matches no case, so tapping a heading does nothing
		// here.
		switch (drawerItems.get(settingNumber).getAsInteger("function")) {
			case 1:
				// Cases 1, 2, 3 and 5 share one pattern: show a selection dialog, store the chosen
				// row's id, reload data, rebuild the drawer and reload the last chapter.
				int quranTextId = app.preferences.getInt("quran_text", 3);
				DialogSelectionAdapter quranTextAdapter = new DialogSelectionAdapter(this, app.repository.getTable("quranText"), quranTextId, "description");
				app.showSelectionDialog(quranTextAdapter, this, getString(R.string.setting_quran_text), new CustomDialogBuilder.ItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int quranTextId = app.repository.getTable("quranText").get(position).getAsInteger("id");
						app.preferences.putInt("quran_text", quranTextId);
						app.reloadData();
						settingsDrawer.setItems(buildDrawerItems());
						settingsDrawer.reloadAdapter();
						int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
						loadChapter(app.getSurahIndex(lastOpened), lastOpened, app.settings.get("translation").getAsString("value"), 1);
						restoreScroll = true;
					}
				}, false, null, null);
				break;
			case 2:
				int quranFontId = app.preferences.getInt("quran_font", 5);
				DialogSelectionAdapter quranFontAdapter = new DialogSelectionAdapter(this, app.repository.getTable("quranFont"), quranFontId, "description");
				app.showSelectionDialog(quranFontAdapter, this, getString(R.string.setting_quran_font), new CustomDialogBuilder.ItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int quranFontId = app.repository.getTable("quranFont").get(position).getAsInteger("id");
						app.preferences.putInt("quran_font", quranFontId);
						app.reloadData();
						settingsDrawer.setItems(buildDrawerItems());
						settingsDrawer.reloadAdapter();
						int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
						loadChapter(app.getSurahIndex(lastOpened), lastOpened, app.settings.get("translation").getAsString("value"), 1);
						restoreScroll = true;
					}
				}, false, null, null);
				break;
			case 3:
				int quranFontSizeId = app.preferences.getInt("quran_font_size", 2);
				DialogSelectionAdapter quranFontSizeAdapter = new DialogSelectionAdapter(this, app.repository.getTable("quranFontSize"), quranFontSizeId, "description");
				app.showSelectionDialog(quranFontSizeAdapter, this, getString(R.string.setting_quran_font_size), new CustomDialogBuilder.ItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int quranFontSizeId = app.repository.getTable("quranFontSize").get(position).getAsInteger("id");
						app.preferences.putInt("quran_font_size", quranFontSizeId);
						app.reloadData();
						settingsDrawer.setItems(buildDrawerItems());
						settingsDrawer.reloadAdapter();
						int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
						loadChapter(app.getSurahIndex(lastOpened), lastOpened, app.settings.get("translation").getAsString("value"), 1);
						restoreScroll = true;
					}
				}, false, null, null);
				break;
			case 4:
				int translationId = app.preferences.getInt("translation", 33);
				DialogSelectionAdapter translationAdapter = new DialogSelectionAdapter(this, app.repository.getTable("translations"), translationId, "language");
				app.showSelectionDialog(translationAdapter, this, getString(R.string.setting_translation), new CustomDialogBuilder.ItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int translationId = app.repository.getTable("translations").get(position).getAsInteger("id");
						ContentValues translation = app.repository.findTableRowById("translations", translationId);
						File translationFile = app.getFile(translation.getAsString("value"), "", app.defaultStorage);
						// A translation that is not on disk is downloaded first; onFinished with
						// action 1 then calls changeTranslation.
						if (translationFile.exists()) {
							changeTranslation(translationId);
						} else {
							downloadTranslation(translationId);
						}

					}
				}, false, null, null);
				break;
			case 5:
				int translationFontSizeId = app.preferences.getInt("translation_font_size", 2);
				DialogSelectionAdapter translationFontSizeAdapter = new DialogSelectionAdapter(this, app.repository.getTable("translationFontSize"), translationFontSizeId, "description");
				app.showSelectionDialog(translationFontSizeAdapter, this, getString(R.string.setting_translation_font_size), new CustomDialogBuilder.ItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int translationFontSizeId = app.repository.getTable("translationFontSize").get(position).getAsInteger("id");
						app.preferences.putInt("translation_font_size", translationFontSizeId);
						app.reloadData();
						settingsDrawer.setItems(buildDrawerItems());
						settingsDrawer.reloadAdapter();
						int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
						loadChapter(app.getSurahIndex(lastOpened), lastOpened, app.settings.get("translation").getAsString("value"), 1);
						restoreScroll = true;
					}
				}, false, null, null);
				break;
			case 6:
				boolean displayTranslation = app.preferences.getBoolean("display_translation", true);
				// Toggling translation display does not call reloadData; reloading the chapter is
				// enough because loadChapterData checks this preference.
				app.preferences.putBoolean("display_translation", !displayTranslation);
				settingsDrawer.setItems(buildDrawerItems());
				settingsDrawer.reloadAdapter();
				int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
				loadChapter(app.getSurahIndex(lastOpened), lastOpened, app.settings.get("translation").getAsString("value"), 1);
				restoreScroll = true;
				break;
			case 7:
				int recitationId = app.preferences.getInt("recitation", 42);
				DialogSelectionAdapter recitationAdapter = new DialogSelectionAdapter(this, app.repository.getTable("recitation"), recitationId, "description");
				app.showSelectionDialog(recitationAdapter, this, getString(R.string.setting_recitation), new CustomDialogBuilder.ItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int recitationId = app.repository.getTable("recitation").get(position).getAsInteger("id");
						app.preferences.putInt("recitation", recitationId);
						app.reloadData();
						settingsDrawer.setItems(buildDrawerItems());
						settingsDrawer.reloadAdapter();
						// The chapter list is repopulated because it depends on the chosen
						// recitation.
						chaptersDrawer.populateChapterList();
					}
				}, false, null, null);
				break;
			case 8:
				openManageFiles();
				break;
			case 9:
				int localeId = app.preferences.getInt("locale", 4);
				DialogSelectionAdapter localeAdapter = new DialogSelectionAdapter(this, app.repository.getTable("locale"), localeId, "description");
				app.showSelectionDialog(localeAdapter, this, getString(R.string.application_locale), new CustomDialogBuilder.ItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						int localeId = app.repository.getTable("locale").get(position).getAsInteger("id");
						app.preferences.putInt("locale", localeId);
						// The locale change reloads repository tables and recreates the activity
						// so every string is fetched again.
						app.repository.setLocaleId(localeId);
						app.repository.loadTables();
						app.reloadData();
						settingsDrawer.setItems(buildDrawerItems());
						settingsDrawer.reloadAdapter();
						app.applyLocale(getBaseContext());
						recreate();
						Toast.makeText(MainActivity.this, getString(R.string.locale_warning), Toast.LENGTH_LONG).show();
					}
				}, false, null, null);
				break;
			case 10:
				boolean literalChapterNames = app.preferences.getBoolean("literal_chapter_names", true);
				app.preferences.putBoolean("literal_chapter_names", !literalChapterNames);
				settingsDrawer.setItems(buildDrawerItems());
				settingsDrawer.reloadAdapter();
				// Only the title and chapter list change; the verse data is not reloaded.
				updateChapterTitle(currentChapter, chapterTitle);
				chaptersDrawer.populateChapterList();
				break;
			case 11:
				boolean shouldLockOrientation = app.preferences.getBoolean("lock_screen_orientation", false);
				app.preferences.putBoolean("lock_screen_orientation", !shouldLockOrientation);
				settingsDrawer.setItems(buildDrawerItems());
				settingsDrawer.reloadAdapter();
				// The freshly stored value is read back so the orientation matches the checkbox.
				setOrientationLocked(app.preferences.getBoolean("lock_screen_orientation", false));
				break;
			case 12:
				openHelp();
				break;
			case 13:
				openAbout();
				break;
			case 14:
				app.rateApp(this);
				break;
		}
	}

	@Override
	public void onPaused(AudioPlayer player, String url) {
		if (player == app.audioPlayer) {
			app.setPlaybackActive(this, false);
		}
	}

	/**
	 * Starts verse-by-verse recitation for the current sura, or stops it when
	 * it is already playing.
	 */
	public void playVerseAudio() {
		// Toggles: in state 2 the verse player stops and userNavigating is cleared, so the next
		// start plays continuously.
		if (app.audioPlayer.getState() == 2) {
			app.audioPlayer.stop();
			app.userNavigating = false;
			return;
		}
		int recitationId = app.settings.get("recitation").getAsInteger("id");
		verseTimings = app.repository.getRecitationTimings(app.repository.getCurrentSura(), recitationId);
		// No timing rows for this surah and recitation means verse-by-verse playback is not
		// possible, and a message names the recitation.
		if (verseTimings.size() < 1) {
			String message = String.format(Locale.getDefault(), "%s %s %s",
					getString(R.string.verse_by_verse_not_available_start),
					app.settings.get("recitation").getAsString("label"),
					getString(R.string.verse_by_verse_not_available_end));
			app.showMessage(this, getString(R.string.no_verse_by_verse_title), message);
		} else {
			// The chapter audio is found by zero-padded surah number: surah 36 reads "036.mp3".
			String fileName = String.format(Locale.US, "%03d.mp3", app.repository.getCurrentSura());
			String recitationFile = app.settings.get("recitation").getAsString("value");
			File chapterAudio = app.getFile(fileName, "recitations/" + recitationFile, app.defaultStorage);
			// Files under 1024 bytes are treated as missing, and the user is asked to download
			// instead.
			if (chapterAudio.exists() && chapterAudio.length() >= 1024) {
				setActionbarHidden(true);
				setToolbarHidden(true);
				quranList.smoothScrollToPosition(app.repository.getRecitationId() - 1);
				app.currentVerse = app.repository.getRecitationId();
				int startPosition = 0;
				// Starts at the selected verse's startTime cut to an int; for example verse 3 with
				// startTime 12345.6 seeks to 12345. With too few timing rows playback starts at 0.
				if (verseTimings.size() > app.currentVerse - 1) {
					startPosition = verseTimings.get(app.currentVerse - 1).getAsDouble("startTime").intValue();
				}
				app.audioPlayer.setDataSource(chapterAudio.getAbsolutePath());
				// recite_volume is a 0-100 preference mapped to a logarithmic player volume: 1 -
				// log(100 - v) / log(100). Example: v = 90 gives 1 - log(10)/log(100) = 0.5, v =
				// 99 and 100 give 1, and v = 0 gives 0.
				float volume = Math.max(1, 100 - app.preferences.getInt("recite_volume", 100));
				volume = (float) (1.0 - (Math.log(volume) / Math.log(100)));
				app.audioPlayer.setVolume(volume);
				app.audioPlayer.seekTo(startPosition);
				// Progress events every 500 units drive onProgress, which advances the highlighted
				// verse.
				app.audioPlayer.setProgressInterval(500);
				app.audioPlayer.prepare();
			} else {
				promptRecitationDownload(app.repository.getCurrentSura());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the file manager; codes 2 and 3 are search and bookmarks, which both return a
		// chapter and verse to open, each defaulting to 1.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				chaptersDrawer.populateChapterList();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				int chapter = data.getIntExtra("navigate_chapter", 1);
				int verse = data.getIntExtra("navigate_verse", 1);
				loadChapter(
						app.getSurahIndex(chapter),
						chapter,
						app.settings.get("translation").getAsString("value"),
						verse
				);
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				int chapter = data.getIntExtra("navigate_chapter", 1);
				int verse = data.getIntExtra("navigate_verse", 1);
				loadChapter(
						app.getSurahIndex(chapter),
						chapter,
						app.settings.get("translation").getAsString("value"),
						verse
				);
			}
		}
	}

	@Override
	public void onBackPressed() {
		long now = System.currentTimeMillis();
		// While the chapter player is in state 2, a back press only warns and starts a 5-second
		// window, and another press within it leaves. Example: presses at 0 s and 3 s exit;
		// presses at 0 s and 6 s warn twice.
		if (app.recitePlayer.getState() == 2 && now - lastBackPressTime > 5000) {
			Toast.makeText(getBaseContext(), getString(R.string.recitation_stop_on_exit_warning), Toast.LENGTH_LONG).show();
			lastBackPressTime = now;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The app locale is reapplied after every configuration change.
		app.applyLocale(getBaseContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object is fetched first because every later step reads its settings,
		// preferences or repository.
		app = (AlQuranApp) getApplication();
		app.applyTheme(this, R.color.dark_green);
		restoreScrollState();
		// Set before the first load, so the first refreshViews restores the scroll position saved
		// on the last exit.
		restoreScroll = true;
		setOrientationLocked(app.preferences.getBoolean("lock_screen_orientation", false));
		loadAnimations();
		// Theme and orientation are applied before the layout is set; the views and animations
		// must exist before any chapter load reaches refreshViews.
		setContentView(R.layout.activity_main);
		bindActionbar();
		bindDetailbar();
		bindToolbar();
		initAudioPlayer();
		settingsDrawer = (SettingsDrawer) getFragmentManager().findFragmentById(R.id.navigation_drawer_settings);
		chaptersDrawer = (ChaptersDrawer) getFragmentManager().findFragmentById(R.id.navigation_drawer_chapters);
		settingsDrawer.setUp(R.id.navigation_drawer_settings, (DrawerLayout) findViewById(R.id.drawer_layout));
		chaptersDrawer.setUpDrawer(R.id.navigation_drawer_chapters, (DrawerLayout) findViewById(R.id.drawer_layout));
		// storage_moved defaults to true, so a move runs only when the preference was explicitly
		// stored as false; moveStorage then loads the chapter itself.
		if (!app.preferences.getBoolean("storage_moved", true)) {
			moveStorage();
		} else {
			int lastOpened = app.preferences.getInt("last_opened_chapter", 1);
			loadChapter(app.getSurahIndex(lastOpened), lastOpened, app.settings.get("translation").getAsString("value"), 1);
		}
		app.attach(this);

		// Start the GCM registration service when Play services are available.
		if (checkPlayServices()) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The first visible position is stored as last_scrolled_verse and flushed before the
		// player is released.
		app.preferences.putInt("last_scrolled_verse", quranList.getFirstVisiblePosition());
		app.preferences.flush(this);
		app.audioPlayer.stop();
		app.audioPlayer.release();
		app.audioPlayer = null;
		app.setActive(false);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
		// A second tap inside the 200 ms window clears clickPending, so the delayed runnable skips
		// the single-tap action. Example: taps at 0 and 150 ms give a double tap; taps at 0 and
		// 250 ms give two single taps.
		if (clickPending) {
			clickPending = false;
			onVerseDoubleTapped(parent, view, position, id);
		} else {
			clickPending = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (clickPending) {
						onVerseTapped(parent, view, position, id);
						clickPending = false;
					}
				}
			}, 200);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// A long press selects the verse first, so the chosen menu action works on it.
		app.repository.setRecitationId(position + 1);
		quranList.setItemChecked(position, true);
		jumpSeekBar.setProgress(position);
		updateCommentaryButton();
		String[] options = new String[]{
				getString(R.string.copy),
				getString(R.string.note),
				getString(R.string.bookmark),
				getString(R.string.reference)};
		// Menu labels switch to edit wording when the cached flags show an existing bookmark or
		// note.
		if (app.chapterData.get("indexes").get(position).getAsInteger("hasBookmark") == 1) {
			options[2] = getString(R.string.edit_bookmark);
		}
		if (app.chapterData.get("indexes").get(position).getAsInteger("hasNote") == 1) {
			options[1] = getString(R.string.edit_note);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						copyVerse();
						break;
					case 1:
						editNote();
						break;
					case 2:
						editBookmark("");
						break;
					case 3:
						addReference();
						break;
					default:
						break;
				}
			}
		});
		builder.show();
		// Returning true consumes the long press so no ordinary click follows it.
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume read its action extra.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so broadcasts arrive only
		// while the activity is in the foreground.
		app.audioPlayer.getState();
		app.setActive(false);
		// Unregister since the activity is paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undoes the pause set in onStop.
		chaptersDrawer.progressUpdatesPaused = false;
		app.audioPlayer.getState();
		app.setActive(true);
		// Register to receive notification events.
		LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
				new IntentFilter("notification-event"));
		// Launch actions are handled on resume; after handling, the action extra is cleared so a
		// later resume does not repeat it. Other or missing actions return before clearing.
		String action = getIntent().getStringExtra("action");
		if (action != null && action.equalsIgnoreCase("open_verse")) {
			int chapter = getIntent().getIntExtra("chapter", 1);
			int verse = getIntent().getIntExtra("verse", 1);
			openVerse(chapter, verse);
		} else if (action != null && action.equalsIgnoreCase("news")) {
			openNews(getIntent().getStringExtra("message"), getIntent().getStringExtra("news_url"));
		} else {
			return;
		}
		getIntent().putExtra("action", "");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// progressUpdatesPaused stays true while stopped and is reset in onResume.
		chaptersDrawer.progressUpdatesPaused = true;
		// Same save as in onDestroy, so the position survives even when the activity is not
		// destroyed.
		app.preferences.putInt("last_scrolled_verse", quranList.getFirstVisiblePosition());
		app.preferences.flush(this);
		app.setActive(false);
	}

	public void onTitlebarClick(View view) {
		// The title bar toggles the detailbar.
		setDetailbarHidden(!detailbarHidden);
	}

	@Override
	public void onError(DownloadTask downloader, String errorMessage, Context context) {
		if (this.downloader == downloader) {
			final String downloadFailed = getString(R.string.download_failed);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The failure text replaces the progress message; the dialog stays open for
					// the user to cancel.
					progressDialog.setMessage(downloadFailed);
				}
			});
		}
	}

	/**
	 * Shows a dialog that lists the user's references and lets the user create
	 * a new reference from, or add the currently selected verse to, one of them.
	 */
	public void addReference() {
		final int sura = app.repository.getCurrentSura();
		final int verse = app.repository.getRecitationId();
		final ArrayList<ContentValues> references = app.repository.getReferences(true);
		// Titles are numbered from 1 in list order, for example "1. Daily reading".
		String[] referenceArray = new String[references.size()];
		for (ContentValues option : references) {
			int index = references.indexOf(option);
			referenceArray[index] = String.format(Locale.getDefault(), "%d. %s", index + 1, option.getAsString("title"));
		}
		View rootView = getLayoutInflater().inflate(R.layout.add_reference, (ViewGroup) findViewById(R.id.container), false);
		AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
		final EditText input = (EditText) rootView.findViewById(R.id.input);
		final ListView listView = (ListView) rootView.findViewById(R.id.list_view);
		dialogBox.setView(rootView);
		// Create makes a new reference holding the selected verse, only for a non-blank trimmed
		// title.
		dialogBox.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String title = input.getText().toString().trim();
				if (title.length() > 0) {
					app.repository.addReference(title, sura, verse);
				}
			}
		});
		dialogBox.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		final AlertDialog dialog = dialogBox.show();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, referenceArray);
		listView.setAdapter(adapter);
		// Tapping an existing reference adds the selected verse to it and closes the dialog.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int referenceId = references.get(position).getAsInteger("id");
				app.repository.addReferencedAya(referenceId, sura, verse);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onPreparing(AudioPlayer player, String url, int position) {
		// Preparing the verse player pauses the separate chapter player so the two do not play at
		// once.
		if (player == app.audioPlayer && app.recitePlayer.getState() == 2) {
			app.recitePlayer.pause();
		}
	}

	/**
	 * Rebuilds the verse list adapter with the current fonts and chapter data,
	 * restores the selection and scroll position and updates the detailbar.
	 */
	public void refreshViews(int verse) {
		// Typefaces and sizes are read fresh each time, so font settings apply after a reload.
		Typeface arabicFont = app.getArabicTypeface();
		Typeface translationFont = app.getTranslationTypeface();
		Typeface iconFont = TypefaceCache.getTypeface(this, "fonts/materialicons.ttf");
		int arabicFontSize = app.getArabicTextSize();
		int translationFontSize = app.getTranslationTextSize();
		// Right-to-left translations whose language starts with "Persian" or "Divehi" get a
		// bundled font instead of the default.
		if (app.settings.get("translation").getAsInteger("textDirection") == 1) {
			if (app.settings.get("translation").getAsString("language").startsWith("Persian")) {
				translationFont = TypefaceCache.getTypeface(this, "fonts/nassim.ttf");
			} else if (app.settings.get("translation").getAsString("language").startsWith("Divehi")) {
				translationFont = TypefaceCache.getTypeface(this, "fonts/Thaana1U.ttf");
			}
		}
		// The list and its listeners are set up once, on the first refresh; later calls only swap
		// the adapter.
		if (quranList == null) {
			quranList = (ListView) findViewById(R.id.quran_list);
			quranList.setOnScrollListener(
					new AbsListView.OnScrollListener() {
						private int previousFirstVisible;

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							// Scrolling down the list hides both bars and scrolling up shows them,
							// judged by the change in the first visible row.
							if (previousFirstVisible < firstVisibleItem) {
								setActionbarHidden(true);
								setToolbarHidden(true);
							}
							if (previousFirstVisible > firstVisibleItem) {
								setActionbarHidden(false);
								setToolbarHidden(false);
							}
							previousFirstVisible = firstVisibleItem;
						}

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (scrollState == SCROLL_STATE_IDLE) {
								// When scrolling stops with the last row fully in view the toolbar
								// hides; at the very top the actionbar shows.
								if ((quranList.getLastVisiblePosition() == quranList.getAdapter().getCount() - 1 &&
										quranList.getChildAt(quranList.getChildCount() - 1).getBottom() <= quranList.getHeight())) {
									setToolbarHidden(true);
								}
								if (quranList.getChildAt(0) != null && quranList.getChildAt(0).getTop() == 0) {
									setActionbarHidden(false);
								}
							}
						}
					}
			);
			quranList.setOnItemClickListener(this);
			quranList.setOnItemLongClickListener(this);
		}
		// Fixed Arabic text passed to the adapter as-is.
		String bismillah = "\u0628\u0650\u0633\u0652\u0645\u0650 \u0627\u0644\u0644\u064e\u0651\u0647\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0652\u0645\u064e\u0670\u0646\u0650 \u0627\u0644\u0631\u064e\u0651\u062d\u0650\u064a\u0645\u0650";
		// Translation rows are shown unless display is off or the loaded translation list is
		// empty.
		boolean hasTranslation = true;
		if (!app.preferences.getBoolean("display_translation", true)) {
			hasTranslation = false;
		} else if (app.chapterData.get("translation") != null && app.chapterData.get("translation").size() < 1) {
			hasTranslation = false;
		}
		quranAdapter = new QuranAdapter(
				this,
				app.chapterData,
				arabicFont,
				translationFont,
				iconFont,
				arabicFontSize,
				(float) DisplayUtils.percentOf(100, translationFontSize),
				true,
				hasTranslation,
				bismillah
		);
		quranList.setAdapter(quranAdapter);
		// Selection follows the recitation id set by loadChapterData.
		quranList.setSelection(app.repository.getRecitationId() - 1);
		quranList.setItemChecked(app.repository.getRecitationId() - 1, true);
		updateChapterTitle(currentChapter, chapterTitle);   // Update chapter title, might have changed due to setting.
		// A saved scroll state overrides the selection position above and is used only once.
		if (restoreScroll) {
			restoreScroll = false;
			quranList.setSelectionFromTop(lastScrolledVerse, scrollOffset);
		}
		updateCommentaryButton();
		// This is where continuous recitation resumes after onCompleted moved to the next chapter.
		if (recitePending) {
			playVerseAudio();
			recitePending = false;
		}
		// Max is the verse count minus one, matching 0-based progress: 7 verses give a max of 6.
		jumpSeekBar.setMax(app.chapterData.get("quran").size() - 1);
		jumpSeekBar.setProgress(app.repository.getRecitationId() - 1);
		verseNumberView.setText(String.format(Locale.getDefault(), "%d", app.repository.getRecitationId()));
		// Chapter details come from unsorted tables at surah number minus one, not from the
		// currentChapter row.
		ContentValues chapter = app.repository.getTable("surah").get(app.repository.getCurrentSura() - 1);
		ContentValues chapterName = app.repository.getTable("surahNamesUnsorted").get(app.repository.getCurrentSura() - 1);
		// surahOrigin 1 shows the Mecca label and any other value the Medina label.
		String origin = chapter.getAsInteger("surahOrigin") == 1 ? getString(R.string.mecca) : getString(R.string.medina);
		chapterDetailView.setText(
				String.format(
						Locale.getDefault(),
						"%s:  %d\n%s:  %s\n%s:  %s\n%s:  %s\n%s:  %d\n%s:  %d\n%s:  %s\n%s:  %d\n",
						getString(R.string.number),
						chapter.getAsInteger("id"),
						getString(R.string.name),
						chapter.getAsString("surahNameArabic"),
						getString(R.string.setting_translation),
						chapterName.getAsString("translation"),
						getString(R.string.setting_literal_chapter_names),
						chapterName.getAsString("transliteration"),
						getString(R.string.verses),
						chapter.getAsInteger("numberOfVerses"),
						getString(R.string.juz),
						chapter.getAsInteger("juzNumber"),
						getString(R.string.descent),
						origin,
						getString(R.string.order),
						chapter.getAsInteger("revelationOrder")
				)
		);
		chapterDetailView.scrollTo(0, 0);
	}

	@Override
	public void onProgress(DownloadTask downloader, long total, long downloadedBytes, String message, Context context) {
		if (this.downloader == downloader) {
			// The file message gets a line with downloaded and total sizes, and the bar takes the
			// percentage on a 0 to 100 scale.
			message = String.format(
					Locale.getDefault(),
					"%s\n\n%s %s %s %s.",
					message,
					getString(R.string.downloaded),
					DisplayUtils.formatBytes(downloadedBytes),
					getString(R.string.of),
					DisplayUtils.formatBytes(total)
			);
			final int progress = (int) DisplayUtils.progressPercent(downloadedBytes, total);
			final String downloadingText = message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.setMessage(downloadingText);
					progressDialog.setMax(100);
					progressDialog.setProgress(progress);
				}
			});
		}
	}

	public void saveScrollState() {
		// The offset is the top of the first child, negative when that row is partly scrolled off:
		// a top of -40 restores with setSelectionFromTop(position, -40).
		lastScrolledVerse = quranList.getFirstVisiblePosition();
		firstVisibleChild = quranList.getChildAt(0);
		scrollOffset = (firstVisibleChild == null) ? 0 : firstVisibleChild.getTop();
	}

	@Override
	public void onProgress(AudioPlayer player, int duration, int position) {
		if (player == app.audioPlayer) {
			// app.currentVerse is 1-based, so index currentVerse is the next verse's timing: at
			// verse 3 the player waits for verse 4's startTime. On the last timed verse no advance
			// happens.
			if (verseTimings.size() > app.currentVerse && position >= verseTimings.get(app.currentVerse).getAsDouble("startTime")) {
				// In single-verse mode reaching the next verse stops playback instead of
				// advancing.
				if (app.userNavigating) {
					app.audioPlayer.stop();
				} else {
					app.currentVerse++;
					app.repository.setRecitationId(app.currentVerse);
					quranList.setItemChecked(app.repository.getRecitationId() - 1, true);
					quranList.smoothScrollToPosition(app.repository.getRecitationId() - 1);
					setActionbarHidden(true);
					setToolbarHidden(true);
				}
			}
		}
	}

	/**
	 * Launches the search activity, passing the translation font sizes and
	 * text direction.
	 */
	public void openSearch() {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("com.prilania.alquran.MESSAGE", "search");
		int translationFontSize = app.settings.get("translation_font_size").getAsInteger("value");
		intent.putExtra("font_size", translationFontSize);
		intent.putExtra("font_size_english", (int) DisplayUtils.percentOf(85, translationFontSize));
		if (app.settings.get("translation").getAsInteger("textDirection") == 1) {
			intent.putExtra("text_direction_rtl", true);
		} else {
			intent.putExtra("text_direction_rtl", false);
		}
		// Request code 2 makes onActivityResult open the verse chosen in search.
		startActivityForResult(intent, 2);
	}

	@Override
	public ArrayList<ContentValues> buildDrawerItems() {
		// Rows are listed in drawer order; type 1 rows are section headings and type 2 rows are
		// settings whose function id selects the case in setSetting.
		drawerItems = new ArrayList<>();
		ContentValues section = new ContentValues();
		section.put("type", 1); // section
		section.put("function", 0);
		section.put("image", 0);
		section.put("name", getString(R.string.section_quran));
		section.put("description", "");
		section.put("icon_description", false);
		section.put("close_on_click", false);
		drawerItems.add(section);

		ContentValues quranText = new ContentValues();
		quranText.put("type", 2);
		quranText.put("function", 1);
		quranText.put("image", R.drawable.ic_library_books_black_36dp);
		quranText.put("name", getString(R.string.setting_quran_text));
		quranText.put("description", app.settings.get("quran_text").getAsString("label"));
		quranText.put("icon_description", false);
		quranText.put("close_on_click", false);
		drawerItems.add(quranText);

		ContentValues font = new ContentValues();
		font.put("type", 2);
		font.put("function", 2);
		font.put("image", R.drawable.ic_text_format_black_36dp);
		font.put("name", getString(R.string.setting_quran_font));
		font.put("description", app.settings.get("quran_font").getAsString("label"));
		font.put("icon_description", false);
		font.put("close_on_click", false);
		drawerItems.add(font);

		ContentValues fontSize = new ContentValues();
		fontSize.put("type", 2);
		fontSize.put("function", 3);
		fontSize.put("image", R.drawable.ic_format_size_black_36dp);
		fontSize.put("name", getString(R.string.setting_quran_font_size));
		fontSize.put("description", app.settings.get("quran_font_size").getAsString("label"));
		fontSize.put("icon_description", false);
		fontSize.put("close_on_click", false);
		drawerItems.add(fontSize);

		section = new ContentValues();
		section.put("type", 1); // section
		section.put("function", 0);
		section.put("image", 0);
		section.put("name", getString(R.string.section_translation));
		section.put("description", "");
		section.put("icon_description", false);
		section.put("close_on_click", false);
		drawerItems.add(section);

		ContentValues translation = new ContentValues();
		translation.put("type", 2);
		translation.put("function", 4);
		translation.put("image", R.drawable.ic_translate_black_36dp);
		translation.put("name", getString(R.string.setting_translation));
		translation.put("description", app.settings.get("translation").getAsString("label"));
		translation.put("icon_description", false);
		translation.put("close_on_click", false);
		drawerItems.add(translation);

		ContentValues translationFontSize = new ContentValues();
		translationFontSize.put("type", 2);
		translationFontSize.put("function", 5);
		translationFontSize.put("image", R.drawable.ic_format_size_black_36dp);
		translationFontSize.put("name", getString(R.string.setting_translation_font_size));
		translationFontSize.put("description", app.settings.get("translation_font_size").getAsString("label"));
		translationFontSize.put("icon_description", false);
		translationFontSize.put("close_on_click", false);
		drawerItems.add(translationFontSize);

		ContentValues displayTranslation = new ContentValues();
		displayTranslation.put("type", 2);
		displayTranslation.put("function", 6);
		displayTranslation.put("image", R.drawable.ic_remove_red_eye_black_36dp);
		displayTranslation.put("name", getString(R.string.setting_display_translation));
		// With icon_description true the description holds a checkbox drawable id instead of text,
		// showing the current on or off state.
		displayTranslation.put("description", app.preferences.getBoolean("display_translation", true) ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
		displayTranslation.put("icon_description", true);
		displayTranslation.put("close_on_click", false);
		drawerItems.add(displayTranslation);

		section = new ContentValues();
		section.put("type", 1); // section
		section.put("function", 0);
		section.put("image", 0);
		section.put("name", getString(R.string.section_recitation));
		section.put("description", "");
		section.put("icon_description", false);
		section.put("close_on_click", false);
		drawerItems.add(section);

		ContentValues recitation = new ContentValues();
		recitation.put("type", 2);
		recitation.put("function", 7);
		recitation.put("image", R.drawable.ic_record_voice_over_black_36dp);
		recitation.put("name", getString(R.string.setting_recitation));
		recitation.put("description", app.settings.get("recitation").getAsString("label"));
		recitation.put("icon_description", false);
		recitation.put("close_on_click", true);
		drawerItems.add(recitation);

		ContentValues manageFiles = new ContentValues();
		manageFiles.put("type", 2);
		manageFiles.put("function", 8);
		manageFiles.put("image", R.drawable.ic_folder_open_black_36dp);
		manageFiles.put("name", getString(R.string.setting_manage_files));
		manageFiles.put("description", "");
		manageFiles.put("icon_description", false);
		manageFiles.put("close_on_click", true);
		drawerItems.add(manageFiles);

		section = new ContentValues();
		section.put("type", 1); // section
		section.put("function", 0);
		section.put("image", 0);
		section.put("name", getString(R.string.section_general));
		section.put("description", "");
		section.put("icon_description", false);
		section.put("close_on_click", false);
		drawerItems.add(section);

		ContentValues locale = new ContentValues();
		locale.put("type", 2);
		locale.put("function", 9);
		locale.put("image", R.drawable.ic_language_black_36dp);
		locale.put("name", getString(R.string.application_locale));
		locale.put("description", app.settings.get("locale").getAsString("label"));
		locale.put("icon_description", false);
		locale.put("close_on_click", true);
		drawerItems.add(locale);

		ContentValues customName = new ContentValues();
		customName.put("type", 2);
		customName.put("function", 10);
		customName.put("image", 0);
		customName.put("name", getString(R.string.setting_literal_chapter_names));
		customName.put("description", app.preferences.getBoolean("literal_chapter_names", true) ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
		customName.put("icon_description", true);
		customName.put("close_on_click", false);
		drawerItems.add(customName);

		ContentValues lockOrientation = new ContentValues();
		lockOrientation.put("type", 2);
		lockOrientation.put("function", 11);
		lockOrientation.put("image", R.drawable.ic_screen_lock_rotation_black_36dp);
		lockOrientation.put("name", getString(R.string.setting_lock_orientation));
		lockOrientation.put("description", app.preferences.getBoolean("lock_screen_orientation", false) ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
		lockOrientation.put("icon_description", true);
		lockOrientation.put("close_on_click", false);
		drawerItems.add(lockOrientation);

		ContentValues help = new ContentValues();
		help.put("type", 2);
		help.put("function", 12);
		help.put("image", R.drawable.ic_help_outline_black_36dp);
		help.put("name", getString(R.string.setting_help));
		help.put("description", "");
		help.put("icon_description", false);
		help.put("close_on_click", true);
		drawerItems.add(help);

		ContentValues about = new ContentValues();
		about.put("type", 2);
		about.put("function", 13);
		about.put("image", R.drawable.ic_info_outline_black_36dp);
		about.put("name", getString(R.string.setting_about_alquran));
		// The version stays empty if the package lookup fails.
		String version = "";
		try {
			version = "v" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		about.put("description", version);
		about.put("icon_description", false);
		about.put("close_on_click", false);
		drawerItems.add(about);

		return drawerItems;
	}

	public ContentValues findVerseByText(String query) {
		// The translation file is searched only when translations are displayed; otherwise an
		// empty path and the no-translation flag are passed.
		String fileName = app.settings.get("translation").getAsString("value");
		String translationPath = "";
		boolean noTranslation = true;
		if (app.preferences.getBoolean("display_translation", true)) {
			translationPath = app.getFile(fileName, "", app.defaultStorage).getAbsolutePath();
			noTranslation = false;
		}
		ArrayList<ContentValues> searchResults = app.repository.search(query, translationPath, noTranslation, false);
		// Returns null when the search gives fewer than two rows.
		if (searchResults.size() > 1) {
			return searchResults.get(1);
		}
		return null;
	}

	public void toolbarButtonClick(View view) {
		int id = view.getId();
		if (id == R.id.bookmark) {
			openBookmarks();
		} else if (id == R.id.recite) {
			// Clearing userNavigating makes playback continue from verse to verse rather than
			// stopping after one.
			app.userNavigating = false;
			playVerseAudio();
		} else if (id == R.id.share) {
			shareVerse(app.repository.getRecitationId());
		} else if (id == R.id.compare) {
			openCompare(app.repository.getCurrentSura(), app.repository.getRecitationId());
		} else if (id == R.id.commentary) {
			openCommentary(true);
		} else if (id == R.id.search) {
			openSearch();
		}
	}

	/**
	 * Shows the quick-navigation dialog with surah name suggestions.
	 */
	public void toolbarButtonLongClick(View view) {
		// Opens a quick-navigation box at the top of the screen with the keyboard shown,
		// suggesting chapter names after one typed character.
		View rootView = getLayoutInflater().inflate(R.layout.quick_nav, (ViewGroup) findViewById(R.id.container), false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(rootView);
		final AlertDialog dialog = builder.create();
		final AutoCompleteTextView searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.search_input);
		searchInput.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// The search key or Enter runs jumpToSearch with the typed text and closes
						// the dialog.
						if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							jumpToSearch(searchInput.getText().toString(), searchInput);
							dialog.dismiss();
							return true;
						}
						return false;
					}
				}
		);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchInput.setThreshold(1);
		searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				searchInput.setText(searchInput.getText());
				// Picking a suggestion runs the same search with the suggested name.
				jumpToSearch(searchInput.getText().toString(), searchInput);
				dialog.dismiss();
			}
		});
		FilterableAdapter<String> suggestedTextAdapter = new FilterableAdapter<>(this, getSurahTransliterations());
		searchInput.setAdapter(suggestedTextAdapter);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.getWindow().getAttributes().gravity = Gravity.TOP;
		dialog.show();
	}

	@Override
	public ArrayList<ContentValues> getJuzList() {
		return app.repository.getTable("juz");
	}

	/**
	 * Shows or hides the top actionbar with an animation. No-op if the current
	 * state already matches the request.
	 */
	public void setActionbarHidden(boolean hide) {
		// Hiding is refused while app.autoHideSuspended is set; hiding the actionbar also hides
		// the detailbar, but showing it leaves the detailbar alone.
		if (hide) {
			if (actionbarHidden) return;
			if (app.autoHideSuspended) return;
			actionbarContainer.startAnimation(slideUpActionbar);
			actionbarHidden = true;
			setDetailbarHidden(true);
		} else {
			if (!actionbarHidden) return;
			actionbarContainer.startAnimation(slideDownActionbar);
			actionbarHidden = false;
		}
	}

	@Override
	public void onFailed(AudioPlayer player, String url) {
		if (player == app.audioPlayer) {
		}
	}

	/**
	 * Renders the chapter title (Arabic + translated name) in both the
	 * actionbar and the detailbar with the appropriate Arabic typeface span.
	 */
	public void updateChapterTitle(int index, TextView chapterTitle) {
		// index is a surahNames row; the fixed prefix and the Arabic name form the part styled
		// with the Quran typeface.
		String surahTitle = String.format(Locale.getDefault(), "    %s    %s    ", "\u0633\u0648\u0631\u0629", app.repository.getTable("surahNames").get(index).getAsString("surahNameArabic"));
		String surahEnglish = String.format(Locale.getDefault(), "%d. %s", index + 1, app.getChapterName(index));
		Typeface typeface = TypefaceCache.getTypeface(this, "fonts/me_quran_volt_newmet.ttf");
		// The actionbar title shows the styled Arabic part above a numbered name, while the
		// detailbar gets both on one line.
		chapterTitle.setText(DisplayUtils.createSpannedText(surahTitle + "\n" + surahEnglish, surahTitle, 1.0f, new CustomTypefaceSpan("sans-serif", typeface)));
		Spannable surahNameSpannable = DisplayUtils.createSpannedText(surahTitle + "   " + app.getChapterName(index), surahTitle, 1.0f, new CustomTypefaceSpan("sans-serif", typeface));
		chapterNameView.setText(surahNameSpannable);
	}

	@Override
	public void onHttpError(DownloadTask downloader, Context context) {
	}

	/**
	 * Enables or disables the commentary toolbar button based on whether the
	 * currently-displayed translation has tafsir data for the selected verse.
	 */
	public void updateCommentaryButton() {
		// No translation list disables the button; a verse beyond the list's end leaves the
		// button's state unchanged.
		if (app.chapterData.get("translation") == null) {
			commentaryButton.setEnabled(false);
		} else if (app.chapterData.get("translation").size() > app.repository.getRecitationId() - 1) {
			int hasTafsir = app.chapterData.get("translation").get(app.repository.getRecitationId() - 1).getAsInteger("hasTafsir");
			if (hasTafsir == 1) {
				commentaryButton.setEnabled(true);
			} else {
				commentaryButton.setEnabled(false);
			}
		}
	}

	@Override
	public void onChapterSelected(final int index) {
		// Replaces the container fragment with a SectionFragment numbered by the chosen row.
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, SectionFragment.newInstance(index))
				.commit();
		delayNextLoad = true;
		// The row's surah id is turned back into an index with getSurahIndex before loading.
		int sura = app.repository.getTable("surahNames").get(index).getAsInteger("id");
		loadChapter(app.getSurahIndex(sura), sura, app.settings.get("translation").getAsString("value"), 1);
	}

	/**
	 * Shows or hides the detailbar (verse jumper) with a slide animation.
	 */
	public void setDetailbarHidden(boolean hide) {
		if (hide) {
			if (detailbarHidden) return;
			detailbarContainer.startAnimation(slideUpDetailbar);
			detailbarHidden = true;
		} else {
			if (!detailbarHidden) return;
			detailbarContainer.startAnimation(slideDownDetailbar);
			detailbarHidden = false;
		}
	}

	@Override
	public void downloadChapter(int surahNumber) {
		// The chapters drawer's download request goes through the same choice dialog as a
		// missing-audio prompt.
		promptRecitationDownload(surahNumber);
	}

	public void toggleKeyboard(boolean hide, View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide) {
			// Hiding needs the view's window token; showing uses a forced request.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	@Override
	public void onStarted(AudioPlayer player, String url, int duration) {
		// Playback start marks the app as playing and active.
		if (player == app.audioPlayer) {
			app.setPlaybackActive(this, true);
			app.setPlaying(true);
		}
	}

	public void setOrientationLocked(boolean lock) {
		int orientation;
		// LOCKED keeps the current orientation; UNSPECIFIED lets the system rotate again.
		if (lock)
			orientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
		else
			orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		setRequestedOrientation(orientation);
	}

	/**
	 * A simple placeholder fragment used when a drawer item is selected.
	 */
	public static class SectionFragment extends Fragment {

		public SectionFragment() {
			// Empty constructor required for fragment subclasses
		}

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static SectionFragment newInstance(int sectionNumber) {
			// The section number travels in the arguments bundle under "section_number".
			SectionFragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", sectionNumber);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}
	}

}
