/*
 * Robolectric tests for the file management screen, opened by an intent whose MESSAGE extra
 * chooses its mode: "manage_files" for the main menu, or "recitations" with a title and a
 * recitation folder for one reciter's chapter list. Helpers find list rows by item label or
 * section title, click them, wait for a download by watching the activity's progress dialog, write
 * dummy chapter audio files of a set size into the reciter_one folder, and confirm the latest
 * alert. All file state goes through AlQuranApp: getFile resolves a name and folder in a storage
 * location, defaultStorage is the active one, and preferences record the chosen location and
 * whether a move is done. The tests cover updates, reciter and chapter lists, download and delete,
 * storage moves and their failures, backup and restore, and the result that refreshes the reading
 * screen.
 */
package com.prilania.alquran.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ManageFilesActivityTest {

    /**
     * The two storage locations whose files the tests check directly.
     */
    private static final AlQuranApp.StorageLocation INTERNAL = AlQuranApp.StorageLocation.PRIVATE_INTERNAL;
    private static final AlQuranApp.StorageLocation EXTERNAL = AlQuranApp.StorageLocation.PUBLIC_EXTERNAL;

    private static ManageFilesActivity open(String message, String title, String folder) {
        // The menu mode is opened with a null title and folder; the chapter mode needs the reciter
        // title and folder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageFilesActivity.class)
                .putExtra("com.prilania.alquran.MESSAGE", message).putExtra("title", title)
                .putExtra("recitation_folder", folder);
        return Robolectric.buildActivity(ManageFilesActivity.class, intent).setup().get();
    }

    /** The list row showing this label (an item or a section title), -1 if none. */
    private static int row(ManageFilesActivity activity, String label) {
        // Each row is inflated fresh and matched on either view, so items and section titles are
        // found the same way; -1 is returned when nothing matches.
        ListView list = activity.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (label.equals(text(view, R.id.label)) || label.equals(text(view, R.id.section_title))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(ManageFilesActivity activity, String label) {
        int position = row(activity, label);
        // The built row view is passed with its position and an id of 0.
        activity.listView.performItemClick(activity.listView.getAdapter().getView(position, null, activity.listView), position, 0);
    }

    /** Waits until the download that a click started has closed its progress dialog. */
    private static void waitForDownload(ManageFilesActivity activity) {
        // progressDialog stays null until a download starts, so both conditions are needed to
        // avoid passing before the download has begun.
        Screens.waitFor(() -> activity.progressDialog != null && !activity.progressDialog.isShowing());
    }

    private static void chapter(AlQuranApp app, String name, int size) throws IOException {
        // The file is placed under the storage that is default at call time, so it follows a
        // location change; the array's bytes are all zero and only the length matters.
        try (FileOutputStream out = new FileOutputStream(app.getFile(name, "recitations/reciter_one", app.defaultStorage))) {
            out.write(new byte[size]);
        }
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, such as the deletion
        // and the list refresh, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachUpdateUnpacksItsArchiveOverTheOldFileAndIsUsed() {
        ManageFilesActivity activity = open("manage_files", null, null);
        AlQuranApp app = activity.app;
        // Flag 0 is OPEN_READWRITE, so the properties database can be altered in place.
        SQLiteDatabase data = SQLiteDatabase.openDatabase(app.getFile("quranPropertiesAndroidV4.db", "", INTERNAL).getPath(), null, 0);
        // Recitation 42 is relabelled and the tables reloaded, so getting "Reciter One" back at
        // the end proves the updated properties database replaced this one.
        data.execSQL("UPDATE recitation SET label = 'Old' WHERE id = 42");
        data.close();
        app.repository.loadTables();
        // files and items are paired by index: each menu item updates the file at the same place
        // in the array.
        String[] files = {"quran.db", "en_placeholder.db", "EnglishCommentary.db", "recitationTiming.db", "quranPropertiesAndroidV4.db"};
        int[] items = {R.string.update_quran_text_item, R.string.update_translation_item, R.string.update_commentary_item,
                R.string.update_recitation_timing_item, R.string.update_application_data_item};
        for (int i = 0; i < files.length; i++) {
            File file = app.getFile(files[i], "", INTERNAL);
            // A modification time of 0 lets a non-zero time afterwards prove the file was written
            // again, and the missing .zip shows the archive was unpacked and then removed.
            file.setLastModified(0);
            click(activity, activity.getString(items[i]));
            waitForDownload(activity);
            assertTrue(files[i], file.length() > 0 && file.lastModified() > 0);
            assertFalse(app.getFile(files[i] + ".zip", "", INTERNAL).exists());
        }
        assertEquals("Reciter One", app.repository.findTableRowById("recitation", 42).getAsString("label"));
        MainActivity main = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        // A translation starting with "English: " shows the reading screen reads the updated
        // translation file.
        assertTrue(MainActivityTest.verseText(main, 0, R.id.translation_text).startsWith("English: "));
    }

    @Test
    public void reciterRowsListTheRecitationsWithTheChosenOneCheckedAndOpenTheirChapters() throws IOException {
        ManageFilesActivity activity = open("manage_files", null, null);
        ListView list = activity.listView;
        int one = row(activity, "Reciter One");
        // Only the chosen recitation's row shows its check; the row below, taken as the next
        // reciter, shows none.
        assertEquals(View.VISIBLE, list.getAdapter().getView(one, null, list).findViewById(R.id.check).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(one + 1, null, list).findViewById(R.id.check).getVisibility());

        click(activity, "Reciter Two");
        // A tap on another reciter starts a new instance of this screen in chapter mode for that
        // reciter's folder.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("reciter_two", intent.getStringExtra("recitation_folder"));
        ManageFilesActivity reciter = Robolectric.buildActivity(ManageFilesActivity.class, intent).setup().get();
        assertEquals("Reciter Two", ((TextView) reciter.findViewById(R.id.title_text_view)).getText().toString());
        assertTrue(row(reciter, "Al-Baqara") > 0);
    }

    @Test
    public void downloadAllFetchesMissingAndTooSmallChaptersOnly() throws IOException {
        ManageFilesActivity activity = open("recitations", "Reciter One", "reciter_one");
        AlQuranApp app = activity.app;
        // Three cases: chapter 001 at 2000 bytes counts as downloaded, 002 at 1023 bytes is below
        // 1024 and counts as missing, and 114 has no file at all.
        chapter(app, "001.mp3", 2000);
        chapter(app, "002.mp3", 1023);
        click(activity, activity.getString(R.string.download_all_item));
        waitForDownload(activity);
        // 001 keeps its exact 2000 bytes, so it was not fetched again, while 002 and 114 now
        // exceed 1024 bytes.
        assertEquals(2000, app.getFile("001.mp3", "recitations/reciter_one", INTERNAL).length());
        assertTrue(app.getFile("002.mp3", "recitations/reciter_one", INTERNAL).length() > 1024);
        assertTrue(app.getFile("114.mp3", "recitations/reciter_one", INTERNAL).length() > 1024);
        ListView list = activity.listView;
        // A chapter that is present shows the long-press-to-delete hint as its description.
        assertEquals(activity.getString(R.string.long_press_delete), text(list.getAdapter().getView(row(activity, "An-Naas"), null, list), R.id.description));
    }

    @Test
    public void chapterRowsDownloadOnTapAndDeleteOnConfirmedLongPress() throws IOException {
        ManageFilesActivity activity = open("recitations", "Reciter One", "reciter_one");
        AlQuranApp app = activity.app;
        chapter(app, "002.mp3", 100);
        ListView list = activity.listView;
        int baqara = row(activity, "Al-Baqara");
        // At 100 bytes the chapter counts as not downloaded, so its download icon shows.
        assertEquals(View.VISIBLE, list.getAdapter().getView(baqara, null, list).findViewById(R.id.icon).getVisibility());

        click(activity, "Al-Baqara");
        waitForDownload(activity);
        File file = app.getFile("002.mp3", "recitations/reciter_one", INTERNAL);
        assertTrue(file.length() > 1024);
        assertEquals(activity.getString(R.string.long_press_delete), text(list.getAdapter().getView(baqara, null, list), R.id.description));
        // A single tap downloads that chapter only; the next chapter's file is not created.
        assertFalse(app.getFile("003.mp3", "recitations/reciter_one", INTERNAL).exists());

        // The long-click listener is called directly with a null view, and the file must remain
        // until the dialog is confirmed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, baqara, 0);
        assertTrue(file.exists());
        confirm();
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, list.getAdapter().getView(baqara, null, list).findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void deleteAllRemovesEveryChapterAfterConfirming() throws IOException {
        ManageFilesActivity activity = open("recitations", "Reciter One", "reciter_one");
        chapter(activity.app, "001.mp3", 2000);
        chapter(activity.app, "114.mp3", 2000);
        click(activity, activity.getString(R.string.delete_all_item));
        confirm();
        // After confirming, the reciter's folder lists no files at all.
        assertEquals(0, activity.app.getFile("", "recitations/reciter_one", INTERNAL).list().length);
    }

    @Test
    public void externalStorageMovesDownloadsButNotTheAppDataAndDenialFallsBackToInternal() throws IOException {
        ManageFilesActivity activity = open("manage_files", null, null);
        AlQuranApp app = activity.app;
        chapter(app, "001.mp3", 2000);
        // With the permission granted, choosing item 1, external storage, moves the files at once;
        // the test then waits for the storage_moved preference.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, activity.getString(R.string.choose_location));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.waitFor(() -> app.preferences.getBoolean("storage_moved", false));
        assertEquals(EXTERNAL, app.defaultStorage);
        assertTrue(app.getFile("001.mp3", "recitations/reciter_one", EXTERNAL).exists());
        assertTrue(app.getFile("en_placeholder.db", "", EXTERNAL).exists());
        assertFalse(app.getFile("001.mp3", "recitations/reciter_one", INTERNAL).exists());
        // The quran text, properties, user data and timing databases stay in internal storage,
        // while recitations and the translation move.
        for (String name : new String[]{"quran.db", "quranPropertiesAndroidV4.db", "userData.db", "recitationTiming.db"}) {
            assertTrue(name, app.getFile(name, "", INTERNAL).exists());
            assertFalse(name, app.getFile(name, "", EXTERNAL).exists());
        }
        assertEquals(activity.getString(R.string.text_external_storage),
                text(activity.listView.getAdapter().getView(row(activity, activity.getString(R.string.choose_location)), null, activity.listView), R.id.description));

        // With the permission denied, the same choice asks for it instead of moving.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, activity.getString(R.string.choose_location));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denied result, delivered as the system would after the user refuses, makes the screen
        // fall back to internal storage: location 0 is stored and the recitation comes back
        // inside.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Screens.waitFor(() -> app.preferences.getBoolean("storage_moved", false));
        assertEquals(0, app.preferences.getInt("storage_location", -1));
        assertEquals(INTERNAL, app.defaultStorage);
        assertTrue(app.getFile("001.mp3", "recitations/reciter_one", INTERNAL).exists());
        assertFalse(app.getFile("001.mp3", "recitations/reciter_one", EXTERNAL).exists());
    }

    @Test
    public void backupCopiesRecitationsToPublicStorageAndRestoreCopiesThemBack() throws IOException {
        ManageFilesActivity activity = open("manage_files", null, null);
        AlQuranApp app = activity.app;
        chapter(app, "001.mp3", 2000);
        click(activity, activity.getString(R.string.backup_sdcard_item));
        ProgressDialog backup = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Backup is done once the progress dialog's negative button reads OK.
        Screens.waitFor(() -> activity.getString(R.string.ok).equals(backup.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
        assertTrue(app.getFile("001.mp3", "recitations/reciter_one", EXTERNAL).length() == 2000);
        backup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The internal copy is deleted first, so its restored length of 2000 bytes can only come
        // from the backup.
        app.getFile("001.mp3", "recitations/reciter_one", INTERNAL).delete();
        click(activity, activity.getString(R.string.restore_sdcard_item));
        ProgressDialog restore = (ProgressDialog) ShadowDialog.getLatestDialog();
        Screens.waitFor(() -> activity.getString(R.string.ok).equals(restore.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
        assertEquals(2000, app.getFile("001.mp3", "recitations/reciter_one", INTERNAL).length());
    }

    @Test
    public void backReturnsToTheReadingScreenWhoseChapterListShowsTheNewFiles() throws IOException {
        MainActivity main = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        int position = 0;
        // The drawer is searched for the entry whose function value is 8; clicking it starts the
        // file screen for a result.
        while (main.drawerItems.get(position).getAsInteger("function") != 8) {
            position++;
        }
        ((ListView) main.findViewById(R.id.settings_list)).performItemClick(null, position, 0);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ManageFilesActivity menu = Robolectric.buildActivity(ManageFilesActivity.class, request.intent).setup().get();
        click(menu, "Reciter One");
        ManageFilesActivity reciter = Robolectric.buildActivity(ManageFilesActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        click(reciter, "Al-Faatiha");
        waitForDownload(reciter);
        ListView chapters = main.findViewById(R.id.chapters_list);
        // The reading screen's chapter list still shows the recite button dimmed at 0.5 after the
        // download, until the result reaches it.
        assertEquals(0.5f, chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.recite_button).getAlpha(), 0);
        back(reciter);
        back(menu);
        // As the system delivers it (receiveResult would match the reciter screen's equal intent).
        main.onActivityResult(request.requestCode, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        // After the result the button is fully opaque, so the list now knows the chapter file
        // exists.
        assertEquals(1f, chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.recite_button).getAlpha(), 0);
    }

    private static void back(ManageFilesActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.title_text_view).getParent()).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnfinishedMoveRunsBeforeTheReadingScreenOpensTheLastChapter() throws IOException {
        AlQuranApp app = (AlQuranApp) RuntimeEnvironment.getApplication();
        chapter(app, "001.mp3", 2000);
        // The preferences record external storage as chosen (1) with the move not yet done, and
        // chapter 2 as last opened; applyStorageLocation makes that choice take effect.
        app.preferences.putInt("storage_location", 1);
        app.preferences.putBoolean("storage_moved", false);
        app.preferences.putInt("last_opened_chapter", 2);
        app.preferences.applyStorageLocation(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reading screen only reaches chapter 2's 286 verses after the pending move has run,
        // so the files are then found outside.
        MainActivityTest.waitForChapter(main, 286);
        assertTrue(app.preferences.getBoolean("storage_moved", false));
        assertTrue(app.getFile("001.mp3", "recitations/reciter_one", EXTERNAL).exists());
        assertFalse(app.getFile("001.mp3", "recitations/reciter_one", INTERNAL).exists());
    }

    @Test
    public void aMoveThatFailsOnStartIsShownOnceAndTheLastChapterStillOpens() throws IOException {
        AlQuranApp app = (AlQuranApp) RuntimeEnvironment.getApplication();
        chapter(app, "001.mp3", 2000);
        chapter(app, "empty.mp3", 0);
        app.preferences.putInt("storage_location", 1);
        app.preferences.putBoolean("storage_moved", false);
        app.preferences.putInt("last_opened_chapter", 2);
        app.preferences.applyStorageLocation(app);
        // a file stands where the recitation folders would be made
        new FileOutputStream(app.getFile("recitations", "", EXTERNAL)).close();
        // The dialog record is cleared so only dialogs from this start are counted.
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.waitForChapter(main, 286);
        // The default of true means the assertion proves false was stored, not just that the key
        // is missing.
        assertFalse(app.preferences.getBoolean("storage_moved", true));
        String failed = main.getString(R.string.cannot_create_directory);
        // Exactly one plain alert, not a progress dialog, has a message starting with the
        // cannot-create-directory text, so the failure is reported once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)
                && shadowOf((AlertDialog) d).getMessage().toString().startsWith(failed)).count());

        // with the folder free the move is made again, an empty file with it
        app.getFile("recitations", "", EXTERNAL).delete();
        // The flag stayed false, so the next start of the reading screen tries the move again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.waitForChapter(again, 286);
        assertTrue(app.preferences.getBoolean("storage_moved", false));
        assertTrue(app.getFile("empty.mp3", "recitations/reciter_one", EXTERNAL).exists());
        assertFalse(app.getFile("empty.mp3", "recitations/reciter_one", INTERNAL).exists());
    }
}
