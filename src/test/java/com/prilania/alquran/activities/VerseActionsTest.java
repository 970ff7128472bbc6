/*
 * Robolectric tests for the actions offered by long-pressing a verse on the reading screen: Copy,
 * Note, Bookmark and Reference, plus the share button for the selected verse. Each test starts
 * from a freshly loaded MainActivity. The helpers long-press a row by calling the list's listener
 * directly, pick an action by its index in the menu, type into the dialog the action opens and
 * press a button, then re-render a row to read its note or bookmark indicator. List positions are
 * zero-based and all fall in chapter 1, so position 2 is verse 1:3.
 */
package com.prilania.alquran.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

    private MainActivity activity;
    private AlQuranApp app;
    private ListView list;

    @Before
    public void start() {
        activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        app = (AlQuranApp) activity.getApplication();
        list = activity.findViewById(R.id.quran_list);
    }

    private CharSequence[] longPress(int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        // Returns the menu's labels, which change to "Edit note" or "Edit bookmark" once the verse
        // has one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    /** Long-presses the verse, picks the action and returns the dialog it opens. */
    private AlertDialog pick(int position, int action) {
        longPress(position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Idling lets the dialog opened by the chosen action appear, so that it, and not the menu,
        // is the latest dialog.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enter(AlertDialog dialog, String text, int button) {
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int mark(int position, int id) {
        // The row is rebuilt with no recycled view each time, so the indicator reflects the data
        // as it is now.
        return list.getAdapter().getView(position, null, list).findViewById(id).getVisibility();
    }

    @Test
    public void longPressOffersTheActionsAndCopyPutsVerseAndTranslationOnTheClipboard() {
        assertArrayEquals(new String[]{"Copy", "Note", "Bookmark", "Reference"}, longPress(2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.startsWith("Holy Quran 1:3\n") && text.contains("آية نور 1:3 simple")
                && text.contains("Placeholder translation of verse 1:3 (light)."));
    }

    @Test
    public void noteIsAddedEditedAndDeletedButABlankNoteIsNotSaved() {
        // A note of only spaces is not saved and no indicator appears.
        enter(pick(2, 1), "   ", DialogInterface.BUTTON_POSITIVE);
        assertNull(app.repository.getNote(1, 3));
        assertEquals(View.GONE, mark(2, R.id.indicator_note));

        enter(pick(2, 1), "first note", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, mark(2, R.id.indicator_note));
        assertEquals("Edit note", longPress(2)[1]);

        AlertDialog edit = pick(2, 1);
        // Editing opens the dialog already filled with the stored note.
        assertEquals("first note", ((EditText) edit.findViewById(R.id.input)).getText().toString());
        enter(edit, "second note", DialogInterface.BUTTON_POSITIVE);
        assertEquals("second note", app.repository.getNote(1, 3).getAsString("note"));

        // In the note dialog the negative button deletes the note, and the menu label goes back to
        // "Note".
        pick(2, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(app.repository.getNote(1, 3));
        assertEquals(View.GONE, mark(2, R.id.indicator_note));
        assertEquals("Note", longPress(2)[1]);
    }

    @Test
    public void bookmarkIsAddedRenamedAndDeleted() {
        // The first bookmark pick adds the bookmark for verse 1:5 without any text entry.
        pick(4, 2);
        assertEquals(View.VISIBLE, mark(4, R.id.indicator_bookmark));
        assertEquals("Edit bookmark", longPress(4)[2]);

        // Picking Bookmark again opens a rename dialog; renaming keeps a single bookmark.
        enter(pick(4, 2), "Renamed", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Renamed", app.repository.getBookmark(1, 5).getAsString("title"));
        assertEquals(1, app.repository.getBookmarks().size());
        assertEquals(View.VISIBLE, mark(4, R.id.indicator_bookmark));

        pick(4, 2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(app.repository.getBookmark(1, 5));
        assertEquals(View.GONE, mark(4, R.id.indicator_bookmark));
    }

    @Test
    public void referenceIsCreatedWithATitleOrExtendedByTappingOneAndABlankTitleCreatesNothing() {
        // A reference given only a blank title is not created.
        enter(pick(0, 3), "  ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, app.repository.getReferences(true).size());

        enter(pick(0, 3), "My reference", DialogInterface.BUTTON_POSITIVE);
        ArrayList<ContentValues> references = app.repository.getReferences(true);
        assertEquals("My reference", references.get(0).getAsString("title"));
        int id = references.get(0).getAsInteger("id");

        // Once a reference exists, the Reference action lists the existing references instead;
        // tapping one adds this verse, 1:6, as its second verse.
        AlertDialog dialog = pick(5, 3);
        ListView choices = dialog.findViewById(R.id.list_view);
        assertEquals("1. My reference", choices.getAdapter().getItem(0));
        choices.performItemClick(null, 0, 0);
        ArrayList<ContentValues> verses = app.repository.getReferencedAyas(id);
        assertEquals(2, verses.size());
        assertEquals(6, (int) verses.get(1).getAsInteger("aya"));
    }

    @Test
    public void shareButtonSharesTheVerseItsTranslationAndTheSignature() {
        // The long press selects verse 1:7, which the share button then uses.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 6, 6);
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);

        assertEquals("text/plain", share.getType());
        assertTrue(text, text.startsWith("Holy Quran, verse 7 of chapter 1. Al-Faatiha") && text.contains("آية هدى 1:7 simple")
                && text.contains("Placeholder translation of verse 1:7") && text.contains("Shared from the Al Quran app"));
    }
}
