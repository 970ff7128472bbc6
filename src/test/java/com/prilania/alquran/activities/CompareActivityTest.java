/*
 * Robolectric tests that reach the comparison screen the way a user does: the reading screen is
 * started with its first chapter loaded, its compare button is clicked, and the comparison
 * activity is built from the intent that click started. Helpers read what the screen shows, the
 * title and one "header | text" line per list row, so the assertions compare plain strings and
 * count rows by lines. The second test drives the add dialog, where a tap toggles a language row
 * and a translation whose file is absent is downloaded behind a progress dialog. The dialog's
 * positive button then rebuilds the rows, and share puts the title and rows into a chooser intent.
 */
package com.prilania.alquran.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

    private static CompareActivity openCompare() {
        MainActivity main = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(R.id.compare).performClick();
        // The started intent is checked to target CompareActivity, so a wrong target fails here
        // and not later in a view lookup; setup() runs create, start and resume, so the list is
        // filled when the activity is returned.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CompareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CompareActivity.class, intent).setup().get();
    }

    private static String rows(CompareActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        StringBuilder text = new StringBuilder();
        // Each row is built fresh through the adapter with no recycled view, so the text follows
        // the current data even when the ListView has not been laid out. One line per row means
        // splitting on newlines gives the row count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.header)).getText()).append(" | ")
                    .append(((TextView) row.findViewById(R.id.text)).getText()).append('\n');
        }
        return text.toString();
    }

    private static String title(CompareActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_textview)).getText().toString();
    }

    /** Picks the row of the given language in the open add dialog; true when it shows checked afterwards. */
    private static boolean pick(CompareActivity activity, Dialog picker, String language) {
        ListView list = picker.findViewById(R.id.list_view);
        int position = 0;
        // The dialog position is found by walking the "translations" table in order until the
        // language matches, which relies on the picker listing that table in the same order; the
        // language must be in the table or the walk runs past its end.
        while (!activity.app.repository.getTable("translations").get(position).getAsString("language").equals(language)) {
            position++;
        }
        // The click passes a null view and uses the position as the id as well.
        list.performItemClick(null, position, position);
        return checked(list, position);
    }

    private static boolean checked(ListView list, int position) {
        View check = list.getAdapter().getView(position, null, list).findViewById(R.id.check);
        // A row counts as checked only when its check view is visible and also has a background
        // drawable; either one alone is not enough.
        return check.getVisibility() == View.VISIBLE && check.getBackground() != null;
    }

    @Test
    public void showsTheVerseInQuranTextAndTranslationAndMovesWithWrap() {
        CompareActivity activity = openCompare();
        assertEquals("Comparison of verse 1 of chapter 1. Al-Faatiha", title(activity));
        String rows = rows(activity);
        // Two rows: the Quran text and the English translation shown on first opening.
        assertEquals(rows, 2, rows.split("\n").length);
        assertTrue(rows, rows.startsWith("Quran text - ") && rows.contains("1:1 simple"));
        assertTrue(rows, rows.contains("English - Placeholder | Placeholder translation of verse 1:1 "));

        // Previous from verse 1 wraps to verse 7, the last of chapter 1; the two nexts then go 7
        // to 1 to 2, so wrapping works in both directions.
        Screens.clickBarButton(activity, R.string.previous);
        assertTrue(title(activity), title(activity).startsWith("Comparison of verse 7 of chapter 1."));
        assertTrue(rows(activity), rows(activity).contains("verse 1:7 "));
        Screens.clickBarButton(activity, R.string.next);
        Screens.clickBarButton(activity, R.string.next);
        assertTrue(title(activity), title(activity).startsWith("Comparison of verse 2 of chapter 1."));
        assertTrue(rows(activity), rows(activity).contains("verse 1:2 "));
    }

    @Test
    public void addDialogTogglesTranslationsDownloadsMissingOnesAndDoneRebuildsRows() {
        CompareActivity activity = openCompare();
        AlQuranApp app = activity.app;
        Screens.clickBarButton(activity, R.string.add);
        Dialog picker = ShadowDialog.getLatestDialog();

        // The first tap leaves English shown checked and the second clears it, so a tap toggles
        // the row.
        assertTrue(pick(activity, picker, "English"));
        assertFalse(pick(activity, picker, "English"));

        // The file handle is taken before the pick so its existence can be checked once the
        // download is done; it lies in the root of the current default storage.
        File indonesian = app.getFile("id_placeholder.db", "", app.defaultStorage);
        pick(activity, picker, "Indonesian");
        // Picking a translation whose file is missing shows a progress dialog, so waiting for that
        // dialog to close waits for the download.
        Dialog progress = ShadowDialog.getLatestDialog();
        Screens.waitFor(() -> !progress.isShowing());
        assertTrue(indonesian.exists());
        ListView list = picker.findViewById(R.id.list_view);
        assertTrue(checked(list, 1));

        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing the picker rebuilds the rows: the Quran text plus two translations gives three
        // lines.
        Screens.waitFor(() -> !picker.isShowing());
        String rows = rows(activity);
        assertEquals(rows, 3, rows.split("\n").length);
        assertTrue(rows, rows.contains("Indonesian - Placeholder | Indonesian: Placeholder translation of verse 1:1 "));

        Screens.clickBarButton(activity, R.string.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent, so the shared text is read from the inner
        // intent's EXTRA_TEXT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text begins with the title; the English translation stands on its own line
        // without a language prefix, while the Indonesian one keeps its prefix.
        assertTrue(shared, shared.startsWith(title(activity)) && shared.contains("1:1 simple")
                && shared.contains("\nPlaceholder translation of verse 1:1 ")
                && shared.contains("Indonesian: Placeholder translation of verse 1:1 "));
    }
}
