/*
 * Drives the settings drawer of MainActivity by settings-row position and checks row descriptions,
 * checkbox icons, stored preferences and the reading list that results. Every test first loads the
 * seven-verse opening chapter. Rows are addressed by fixed adapter indexes, so reordering the
 * settings list breaks these tests. Selection rows open a dialog whose item is then clicked.
 * Toggle rows flip on a single click. The locale tests rely on the controller handing back the
 * recreated activity after the main looper runs the recreation.
 */
package com.prilania.alquran;

import static com.prilania.alquran.activities.MainActivityTest.waitForChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.activities.MainActivity;
import com.prilania.alquran.activities.ManageFilesActivity;
import com.prilania.alquran.activities.WebViewActivity;

import app.media.TypefaceCache;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    private MainActivity activity;

    /**
     * The same application object the activity uses; assertions read its preferences, settings,
     * chapter data and repository.
     */
    private final AlQuranApp app = (AlQuranApp) RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> controller;

    /**
     * setup() runs create, start and resume. Waiting for 7 verses ensures chapter 1 has finished
     * loading before any row is touched.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForChapter(activity, 7);
    }

    /**
     * Builds a fresh row from the adapter instead of reading the on-screen child, so the row
     * reflects the current adapter state even when it is scrolled out of view.
     */
    private View settingRow(int position) {
        ListView list = activity.findViewById(R.id.settings_list);
        return list.getAdapter().getView(position, null, list);
    }

    private void clickSetting(int position) {
        ListView list = activity.findViewById(R.id.settings_list);
        // Position and id are both the row index, matching what the list's item-click listener
        // receives for these rows.
        list.performItemClick(settingRow(position), position, position);
    }

    /** Clicks the settings row, then the item of the selection dialog that it opens. */
    private void choose(int setting, int item) {
        clickSetting(setting);
        // Takes the most recent dialog, so the clicked row must be one that opens a selection
        // dialog; otherwise dialog is null and the next line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.list_view);
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        // Picking an item must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    private String description(int position) {
        return ((TextView) settingRow(position).findViewById(R.id.item_description)).getText().toString();
    }

    private int checkBox(int position) {
        // Returns the resource id the icon background was inflated from, so callers compare it
        // with R.drawable checkbox ids rather than with drawables.
        return shadowOf(((ImageView) settingRow(position).findViewById(R.id.item_description_icon)).getBackground()).getCreatedFromResId();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.chapter_title)).getText().toString();
    }

    private TextView verseView(int id) {
        ListView list = activity.findViewById(R.id.quran_list);
        // A fresh view for row 0 of the reading list, so it reflects the adapter now in use.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void selectionRowsShowTheChosenValueAndKeepIt() {
        start();
        assertEquals("Simple", description(1));
        // Each pair is {settings row, dialog item}; for example {1, 5} picks item 5 in row 1, and
        // that row should then read "Uthmani", the label at the same index.
        int[][] choices = {{1, 5}, {2, 1}, {3, 3}, {6, 3}, {9, 1}};
        String[] labels = {"Uthmani", "Scheherazade", "Extra large", "Extra large", "Reciter Two"};
        for (int i = 0; i < choices.length; i++) {
            choose(choices[i][0], choices[i][1]);
            assertEquals(labels[i], description(choices[i][0]));
        }
        // Changing these settings reloads the chapter, so the test waits for the reload before
        // reading verse rows.
        waitForChapter(activity, 7);
        // The verse text of the loaded data ends with the script name, so this waits until text
        // for the chosen script is shown.
        Screens.waitFor(() -> verseView(R.id.quran_text).getText().toString().endsWith("uthmani"));
        // The two "Extra large" choices show up as text sizes 34 and 22 in the verse and
        // translation views.
        assertEquals(34f, verseView(R.id.quran_text).getTextSize(), 0.1);
        assertEquals(22f, verseView(R.id.translation_text).getTextSize(), 0.1);
        // The fallback 42 differs from the expected 43, so a missing "recitation" key also fails.
        assertEquals(43, app.preferences.getInt("recitation", 42));

        // A second activity reads the same stored preferences, so every label must survive the
        // restart.
        start();
        for (int i = 0; i < choices.length; i++) {
            assertEquals(labels[i], description(choices[i][0]));
        }
    }

    @Test
    public void translationRowSwitchesToAPresentTranslationFile() throws Exception {
        start();
        // Copies the English database under the Persian file name, so the translation is present
        // and item 2 of row 5 can switch to it without a download.
        File english = app.getFile("en_placeholder.db", "", app.defaultStorage);
        Files.copy(english.toPath(), app.getFile("fa_placeholder.db", "", app.defaultStorage).toPath());
        choose(5, 2);
        // The fallback 33 differs from 50, so a missing "translation" key fails.
        assertEquals(50, app.preferences.getInt("translation", 33));
        assertEquals("Persian", app.settings.get("translation").getAsString("language"));
        // the list is rebuilt with the right-to-left Persian font
        Typeface persian = TypefaceCache.getTypeface(activity, "fonts/nassim.ttf");
        // Compares typefaces by identity, so this relies on TypefaceCache returning the same
        // instance for the same font path.
        Screens.waitFor(() -> verseView(R.id.translation_text).getTypeface() == persian);
        // The copied file carries English content, so the Persian row still shows verse 1:1 text.
        assertTrue(verseView(R.id.translation_text).getText().toString().contains("1:1"));
    }

    @Test
    public void displayTranslationRowReloadsWithoutTranslationLines() {
        start();
        // "Display translation" starts checked.
        assertEquals(R.drawable.ic_check_box_black_24dp, checkBox(7));
        ListView list = activity.findViewById(R.id.quran_list);
        // Keeps the current adapter, so the wait below can detect that the list was rebuilt.
        Object shown = list.getAdapter();
        clickSetting(7);
        // the reloaded list: the one shown before the click keeps the old chapter data
        Screens.waitFor(() -> list.getAdapter() != shown);
        // With translations hidden, chapter data holds no "translation" entry, and row 0's
        // translation view is gone.
        assertFalse(app.chapterData.containsKey("translation"));
        assertEquals(View.GONE, verseView(R.id.translation_text).getVisibility());
        assertEquals(R.drawable.ic_check_box_outline_blank_black_24dp, checkBox(7));
        assertFalse(app.preferences.getBoolean("display_translation", true));
    }

    @Test
    public void literalNamesRowSwitchesTitleAndChapterList() {
        start();
        clickSetting(13);
        // The title is passed as the failure message. With literal names turned off, chapter names
        // come out in their English meaning, e.g. "The Opening" and "The Cow".
        assertTrue(title(), title().endsWith("1. The Opening"));
        ListView chapters = activity.findViewById(R.id.chapters_list);
        View row = chapters.getAdapter().getView(1, null, chapters);
        assertEquals("The Cow", ((TextView) row.findViewById(R.id.name_english)).getText().toString());
        assertEquals(R.drawable.ic_check_box_outline_blank_black_24dp, checkBox(13));
    }

    @Test
    public void localeRowRecreatesTheScreenWithTheLocaleChapterNames() {
        start();
        // Turns off row 13 before choosing the locale, as the next test also does.
        clickSetting(13);
        choose(12, 0);
        // Choosing a locale shows a warning toast and queues a recreation of the screen.
        assertEquals(activity.getString(R.string.locale_warning), ShadowToast.getTextOfLatestToast());
        // Running the queued work destroys the old activity. controller.get() then returns the new
        // instance, which must load chapter 1 again.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isDestroyed());
        activity = controller.get();
        waitForChapter(activity, 7);
        assertEquals("Arabic", description(12));
        assertTrue(title().endsWith("1. الفاتحة"));
        ListView chapters = activity.findViewById(R.id.chapters_list);
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
        // Tapping chapter list row 1 opens chapter 2, which has 286 verses, and its title uses the
        // Arabic name.
        waitForChapter(activity, 286);
        assertTrue(title().endsWith("2. البقرة"));
    }

    @Test
    public void aLocaleMissingChapterNamesFallsBackToLocaleFourInTheChosenOrder() {
        start();
        // Opens the properties database directly and deletes localeId 2 names for chapters 101 to
        // 114, so that locale is incomplete.
        SQLiteDatabase data = SQLiteDatabase.openDatabase(app.getFile("quranPropertiesAndroidV4.db", "",
                AlQuranApp.StorageLocation.PRIVATE_INTERNAL).getPath(), null, 0);
        data.execSQL("DELETE FROM surahNames WHERE localeId = 2 AND sura > 100");
        data.close();
        clickSetting(13);
        choose(12, 0);
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        waitForChapter(activity, 7);
        activity.findViewById(R.id.sort_button).performClick();
        // Sort dialog item 2 puts a chapter with three verses first. Chapters 103, 108 and 110 all
        // have three verses, and all lost their localeId 2 names above, so that row exists only if
        // the missing names were filled in.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ListView chapters = activity.findViewById(R.id.chapters_list);
        View first = chapters.getAdapter().getView(0, null, chapters);
        assertEquals("Verses 3", ((TextView) first.findViewById(R.id.verses)).getText().toString());
        // The unsorted name table must still have one row per chapter, 114 in all, with no gaps
        // from the deleted names.
        assertEquals(114, app.repository.getTable("surahNamesUnsorted").size());
        assertTrue(title(), title().endsWith("1. The Opening"));
    }

    @Test
    public void lockOrientationRowLocksTheScreen() {
        start();
        clickSetting(14);
        // Row 14 toggles the lock. A second click restores SCREEN_ORIENTATION_UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        assertEquals(R.drawable.ic_check_box_black_24dp, checkBox(14));
        clickSetting(14);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void manageFilesHelpAndAboutRowsOpenTheirScreens() {
        start();
        // Manage files starts for a result, while help and about are plain starts; the next lines
        // check each kind.
        clickSetting(10);
        assertEquals(ManageFilesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        clickSetting(15);
        Intent help = shadowOf(activity).getNextStartedActivity();
        // Builds the started WebViewActivity from the captured intent to see which page it loaded.
        WebView helpView = Robolectric.buildActivity(WebViewActivity.class, help).setup().get().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/files/help.html", shadowOf(helpView).getLastLoadedUrl());

        // Row 16's description shows the version, which the about page text repeats.
        assertEquals("v3.0", description(16));
        clickSetting(16);
        Intent about = shadowOf(activity).getNextStartedActivity();
        WebView aboutView = Robolectric.buildActivity(WebViewActivity.class, about).setup().get().findViewById(R.id.web_view);
        assertTrue(shadowOf(aboutView).getLastLoadDataWithBaseURL().data.contains("alQuran v3.0"));
        // Calls the page's URL override with the custom scheme directly. The test expects the
        // application, not the web screen, to start an outside activity with the home page
        // address.
        shadowOf(aboutView).getWebViewClient().shouldOverrideUrlLoading(aboutView, "homepage://");
        assertEquals("https://www.app-home.example/app3/", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
