package com.prilania.alquran.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Robolectric tests for choosing a translation in the settings drawer. A translation whose
 * database is missing is downloaded, unpacked, selected and shown. A download that fails leaves
 * the setting and the shown text as they were. The pickTranslation helper locates both the drawer
 * row and the dialog row by scanning for a matching value, so it assumes both exist; if no row
 * matches, the scan runs past the end of the list and fails with an exception.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationDownloadTest {

    /** Opens the translation row (function 4) of the settings drawer and picks the given language. */
    private static void pickTranslation(MainActivity activity, String language) {
        ListView settings = activity.findViewById(R.id.settings_list);
        int row = 0;
        // The drawer's row order is not fixed in these tests, so the row is found by its function
        // value rather than by a position.
        while (activity.drawerItems.get(row).getAsInteger("function") != 4) {
            row++;
        }
        settings.performItemClick(null, row, row);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        AlQuranApp app = (AlQuranApp) activity.getApplication();
        int position = 0;
        // The dialog's rows are assumed to follow the order of the repository's translations
        // table, so the index in that table is the position to click.
        while (!app.repository.getTable("translations").get(position).getAsString("language").equals(language)) {
            position++;
        }
        choices.performItemClick(null, position, position);
    }

    @Test
    public void missingTranslationIsDownloadedFromTheSettingsDrawerAndShown() {
        MainActivity activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        AlQuranApp app = (AlQuranApp) activity.getApplication();
        // The Indonesian translation's database must be absent at first, so picking it has to
        // trigger a download.
        File file = app.getFile("id_placeholder.db", "", app.defaultStorage);
        assertFalse(file.exists());

        pickTranslation(activity, "Indonesian");
        Screens.waitFor(() -> MainActivityTest.verseText(activity, 0, R.id.translation_text).startsWith("Indonesian:"));

        assertTrue(file.exists());
        // The downloaded zip is removed once the database has been unpacked from it.
        assertFalse(new File(file.getPath() + ".zip").exists());
        // The stored translation changes from its starting value of 33 to the picked row's 20.
        assertEquals(20, app.preferences.getInt("translation", 33));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownTranslationFileShowsDownloadFailedAndKeepsTheTranslation() {
        MainActivity activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        AlQuranApp app = (AlQuranApp) activity.getApplication();
        // A name the server does not know answers 404.
        app.repository.findTableRowById("translations", 20).put("value", "unknown_name.db");

        pickTranslation(activity, "Indonesian");
        Dialog progress = ShadowDialog.getLatestDialog();
        String failed = activity.getString(R.string.download_failed);
        // Waits until the progress dialog's message switches to the failure text. The dialog stays
        // open, so the user can see the message.
        Screens.waitFor(() -> failed.contentEquals(shadowOf((ProgressDialog) progress).getMessage()));

        assertTrue(progress.isShowing());
        assertEquals(33, app.preferences.getInt("translation", 33));
        // No partial zip is left behind after the failure.
        assertFalse(app.getFile("unknown_name.db.zip", "", app.defaultStorage).exists());
        assertTrue(MainActivityTest.verseText(activity, 0, R.id.translation_text).startsWith("Placeholder"));
    }
}
