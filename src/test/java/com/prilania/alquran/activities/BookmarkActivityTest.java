/*
 * Checks BookmarkActivity's bookmarks, references and notes tabs against data created through the
 * repository or through the verse long-press menu of MainActivity. The bookmark screen is always
 * built from the intent the main screen actually started, and its result is fed back to the main
 * screen the way the system would. Raw SQL on userData.db sets date columns to force a known
 * newest-first order. Deletions are checked both in the bookmark list and in the indicator icons
 * of the reading list, which must change without reopening the main screen. The @Before method
 * gives every test a fully loaded chapter 1.
 */
package com.prilania.alquran.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.db.SqliteUtils;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    private MainActivity main;
    private AlQuranApp app;
    /**
     * Set by open(); assertReturnsTo needs it, so open() must come first.
     */
    private Intent intent;

    @Before
    public void start() {
        main = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        app = (AlQuranApp) main.getApplication();
    }

    /** Long-presses a verse of the reading screen and picks the action (1 note, 2 bookmark). */
    private void verseAction(int position, int action) {
        ListView list = main.findViewById(R.id.quran_list);
        // Calls the long-click listener directly with a null view. Position 1 is verse 2 of
        // chapter 1, since rows start at verse 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Runs work the menu choice posted, so its effects are visible before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private int mark(int position, int id) {
        ListView list = main.findViewById(R.id.quran_list);
        return list.getAdapter().getView(position, null, list).findViewById(id).getVisibility();
    }

    private void userData(String sql) {
        // Writes straight to the user database file, used here to set date columns to chosen
        // values.
        SqliteUtils.executeSql(app.getFile("userData.db", "", AlQuranApp.StorageLocation.PRIVATE_INTERNAL).getAbsolutePath(), sql);
    }

    private BookmarkActivity open() {
        main.findViewById(R.id.bookmark).performClick();
        // The screen is started for a result, and its intent is kept for receiveResult later.
        intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_view);
    }

    private static String text(Activity activity, int position, int id) {
        ListView list = list(activity);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_textview)).getText().toString();
    }

    /** Long-presses a row and answers the confirmation, if one is asked. */
    private static void longPress(Activity activity, int position, int button) {
        // Clears earlier dialogs so a stale one is not mistaken for this press's confirmation.
        // When no dialog appears, as for rows that cannot be changed, nothing is clicked.
        ShadowAlertDialog.reset();
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private void assertReturnsTo(BookmarkActivity activity, int chapter, int verse, int chapterVerses) {
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The 0 defaults make a missing extra fail, since chapters and verses start at 1.
        assertEquals(chapter, result.getIntExtra("navigate_chapter", 0));
        assertEquals(verse, result.getIntExtra("navigate_verse", 0));
        // Hands the result back as the system would. The test then waits for the target chapter's
        // verse count and expects the repository's recitation id to equal the verse number.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        MainActivityTest.waitForChapter(main, chapterVerses);
        assertEquals(verse, app.repository.getRecitationId());
    }

    private String share(BookmarkActivity activity) {
        activity.findViewById(R.id.share_button).performClick();
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the send intent with the text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void bookmarksAreListedNewestFirstAndATapReturnsToTheVerse() {
        app.repository.addBookmark(1, 2, "Old");
        app.repository.addBookmark(2, 255, "New");
        // Dates are stored in seconds. 1700000000 makes chapter 2 newest, and the date cell shows
        // 1700000000 × 1000 = 1700000000000 ms in dd-MM-yyyy form.
        userData("UPDATE bookmarks SET date = CASE sura WHEN 1 THEN 1000000000 ELSE 1700000000 END");
        BookmarkActivity activity = open();

        assertEquals(2, list(activity).getAdapter().getCount());
        // Headers are numbered by list position, so the newest bookmark is "1.".
        assertEquals("1. Verse 255 of chapter 2. Al-Baqara", text(activity, 0, R.id.header));
        assertEquals("New", text(activity, 0, R.id.title));
        assertEquals("آية نور 2:255 simple", text(activity, 0, R.id.text));
        assertTrue(text(activity, 0, R.id.translation).startsWith("Placeholder translation of verse 2:255"));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date(1700000000000L)), text(activity, 0, R.id.date));
        assertEquals("Old", text(activity, 1, R.id.title));

        list(activity).performItemClick(null, 0, 0);
        // Chapter 2 has 286 verses, which the main screen must load after returning.
        assertReturnsTo(activity, 2, 255, 286);
    }

    @Test
    public void longPressDeletesABookmarkAfterConfirmingAndTheReadingScreenMarksFollow() {
        // Bookmarks verse 1:2 from the menu. Its date is then set to 1, so the 2:255 bookmark
        // sorts first and is row 0.
        verseAction(1, 2);
        app.repository.addBookmark(2, 255, "");
        userData("UPDATE bookmarks SET date = 1 WHERE sura = 1");
        BookmarkActivity activity = open();

        // Cancelling keeps both rows. Confirming removes 2:255, while verse 1:2 keeps its mark.
        longPress(activity, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list(activity).getAdapter().getCount());
        longPress(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertNull(app.repository.getBookmark(2, 255));
        assertEquals(View.VISIBLE, mark(1, R.id.indicator_bookmark));

        // Deleting the last bookmark clears the mark on main row 1 without reopening the main
        // screen.
        longPress(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.GONE, mark(1, R.id.indicator_bookmark));
    }

    @Test
    public void presetReferenceOpensSharesAndReturnsToAVerseButCannotBeChanged() {
        BookmarkActivity activity = open();
        // The "Sample reference" entry exists without any setup here. Long-pressing it and
        // confirming still leaves one reference.
        activity.findViewById(R.id.references_tab).performClick();
        assertEquals("References", title(activity));
        assertEquals("1. Sample reference", text(activity, 0, R.id.text));
        // Share is hidden in the reference list and shown inside a reference.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_button).getVisibility());
        longPress(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, app.repository.getReferences(false).size());

        list(activity).performItemClick(null, 0, 0);
        assertEquals("Reference: Sample reference", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_button).getVisibility());
        // The reference holds 4 verses. Long-pressing its third row, 2:255, removes nothing.
        assertEquals(4, list(activity).getAdapter().getCount());
        assertEquals("3. Verse 255 of chapter 2. Al-Baqara", text(activity, 2, R.id.header));
        longPress(activity, 2, DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, list(activity).getAdapter().getCount());

        String text = share(activity);
        assertTrue(text, text.startsWith("Reference: Sample reference") && text.contains("آية نور 2:255 simple")
                && text.contains("4. Verse 1 of chapter 112. Al-Ikhlaas") && text.contains("Shared from the Al Quran app"));

        // Tapping a verse inside a reference also returns that verse to the main screen.
        list(activity).performItemClick(null, 2, 2);
        assertReturnsTo(activity, 2, 255, 286);
    }

    @Test
    public void ownReferenceLosesAVerseOrIsDeletedAfterConfirming() {
        app.repository.addReference("Mine", 1, 1);
        // Assumes the newly added own reference is first in getReferences(true) and adds verse 1:2
        // to it.
        app.repository.addReferencedAya(app.repository.getReferences(true).get(0).getAsInteger("id"), 1, 2);
        BookmarkActivity activity = open();
        activity.findViewById(R.id.references_tab).performClick();
        assertEquals("1. Mine", text(activity, 0, R.id.text));

        list(activity).performItemClick(null, 0, 0);
        // Removing verse 1:1 leaves 1:2, renumbered as row "1.".
        longPress(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("1. Verse 2 of chapter 1. Al-Faatiha", text(activity, 0, R.id.header));

        activity.findViewById(R.id.back_button).performClick();
        assertEquals("References", title(activity));
        // After returning to the list, the own reference "Mine" is row 0 and is deleted. Only the
        // built-in reference remains.
        longPress(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("1. Sample reference", text(activity, 0, R.id.text));
    }

    @Test
    public void notesTabListsNotesAndATapEditsOrDeletesThem() {
        // Action 1 on main row 2 opens the note dialog for verse 1:3.
        verseAction(2, 1);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.input)).setText("first");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.repository.addNote(2, 255, "other");
        // Date 1 makes the 2:255 note older, so the note "first" is row 0.
        userData("UPDATE notes SET date = 1 WHERE sura = 2");
        BookmarkActivity activity = open();
        activity.findViewById(R.id.notes_tab).performClick();
        assertEquals("first", text(activity, 0, R.id.text));

        // Saving " " must leave the note unchanged, because the next edit dialog still shows
        // "first"; only "changed" is stored.
        for (String note : new String[]{" ", "changed"}) {
            list(activity).performItemClick(null, 0, 0);
            AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
            EditText input = edit.findViewById(R.id.input);
            assertEquals("first", input.getText().toString());
            input.setText(note);
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("changed", text(activity, 0, R.id.text));

        // Here a tap opens a dialog whose negative button deletes. Row 1 (2:255) goes first, so
        // verse 1:3 stays marked; deleting row 0 then hides the mark.
        for (int row = 1; row >= 0; row--) {
            list(activity).performItemClick(null, row, row);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(row, list(activity).getAdapter().getCount());
            assertEquals(row == 1 ? View.VISIBLE : View.GONE, mark(2, R.id.indicator_note));
        }
    }

    @Test
    public void tabOpenReferenceAndScrollPositionSurviveReopening() {
        // Thirty bookmarks make the list long enough for position 12 to be scrolled to the top.
        for (int verse = 1; verse <= 30; verse++) {
            app.repository.addBookmark(2, verse, "");
        }
        BookmarkActivity activity = open();
        // Idling lets the scroll settle before back is pressed, so the saved position is 12.
        list(activity).setSelection(12);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
        BookmarkActivity reopened = open();
        ShadowLooper.idleMainLooper();
        assertEquals(12, list(reopened).getFirstVisiblePosition());

        reopened.findViewById(R.id.references_tab).performClick();
        list(reopened).performItemClick(null, 0, 0);
        // Opens the reference, then taps its fourth verse, which leaves the screen. Reopening must
        // restore that reference, its share button and the highlighted references tab.
        list(reopened).performItemClick(null, 3, 3);
        BookmarkActivity again = open();
        assertEquals("Reference: Sample reference", title(again));
        assertEquals(4, list(again).getAdapter().getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.share_button).getVisibility());
        int background = app.getResources().getColor(R.color.background);
        assertEquals(background, ((ColorDrawable) again.findViewById(R.id.references_tab).getBackground()).getColor());
    }
}
