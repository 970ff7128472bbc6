/*
 * Tests the quick navigation dialog that a long press on the reading screen's search button opens:
 * text typed into its AutoCompleteTextView and sent with the search action opens a chapter and
 * verse. start gives each test a MainActivity with chapter 1 loaded and its application.
 * openQuickNav makes the long press with real touch events and returns the input; go types a
 * query, submits it and waits for the chapter by its verse count. The tests cover reference
 * formats, chapter numbers, names and free text, out-of-range input, name suggestions and their
 * filter, and the detail bar's seek bar.
 */
package com.prilania.alquran.activities;

import static com.prilania.alquran.activities.MainActivityTest.startLoaded;
import static com.prilania.alquran.activities.MainActivityTest.title;
import static com.prilania.alquran.activities.MainActivityTest.waitForChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.Screens;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuickNavigationTest {

    private MainActivity activity;
    private AlQuranApp app;

    @Before
    public void start() {
        activity = startLoaded(Robolectric.buildActivity(MainActivity.class));
        app = (AlQuranApp) activity.getApplication();
    }

    /** Presses the search button long, as a finger would, and returns the quick navigation input. */
    private AutoCompleteTextView openQuickNav() {
        View search = activity.findViewById(R.id.search);
        long down = SystemClock.uptimeMillis();
        // The down event is dispatched on its own so the view's long-press timer starts.
        search.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the paused main looper by a second lets the delayed long-press callback run
        // before the finger is lifted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The up event carries a time 1000 ms after the down, matching the time advanced.
        search.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        // the long press shows the quick navigation only, not the search screen as well
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.search_input);
    }

    /** Types the query, presses search and waits for the chapter with that many verses. */
    private void go(String query, int verses) {
        AutoCompleteTextView input = openQuickNav();
        input.setText(query);
        // Sending IME_ACTION_SEARCH submits the query as the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForChapter(activity, verses);
    }

    @Test
    public void verseReferenceOpensThatVerse() {
        // another editor action, which comes without a key event, leaves the dialog open
        openQuickNav().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        go("2:255", 286);
        assertTrue(title(activity), title(activity).contains("2. Al-Baqara"));
        // Verse 255 is at position 254 because list positions start at zero.
        assertEquals(254, ((ListView) activity.findViewById(R.id.quran_list)).getCheckedItemPosition());
        // A space and a dot are accepted as separators like the colon; getRecitationId returns the
        // selected verse number, 7 and then 9.
        go("3 7", 200);
        assertEquals(7, app.repository.getRecitationId());
        go("4.9", 176);
        assertEquals(9, app.repository.getRecitationId());
    }

    @Test
    public void chapterNumberNameAndOtherTextOpenTheirVerse() {
        // A chapter number alone opens its first verse.
        go("3", 200);
        assertEquals(1, app.repository.getRecitationId());
        go("Baqara", 286);
        assertTrue(title(activity), title(activity).contains("2. Al-Baqara"));
        // A reference is also found inside other text.
        go("verse 4:17", 176);
        assertEquals(17, app.repository.getRecitationId());
        // A word that is not a name or reference searches the text and lands on verse 6 of a
        // chapter with 7 verses.
        go("earth", 7);
        assertEquals(6, app.repository.getRecitationId());
    }

    @Test
    public void outOfRangeChapterLeavesTheView() {
        // The chapter data object is kept so that seeing the same instance afterwards proves no
        // load replaced it; 115 is past the last chapter and 0 is before the first.
        Object shown = app.chapterData;
        for (String query : new String[] {"115", "115:1", "0:3"}) {
            AutoCompleteTextView input = openQuickNav();
            input.setText(query);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // chapter loads run one after another: once this has run, any load started above is done
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Screens.waitFor(done::get);
        ShadowLooper.idleMainLooper();
        assertSame(shown, app.chapterData);
        assertTrue(title(activity), title(activity).contains("1. Al-Faatiha"));
    }

    @Test
    public void nameSuggestionsAppearFromTheFirstLetterAndOpenTheChapter() throws ReflectiveOperationException {
        AutoCompleteTextView input = openQuickNav();
        input.setText("y");
        // The full list holds 114 names, so a smaller count shows the filter has run; each
        // remaining name must contain a "y" in any case.
        Screens.waitFor(() -> input.getAdapter().getCount() < 114);
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            assertTrue(input.getAdapter().getItem(i).toString().toLowerCase().contains("y"));
        }
        // a second run that ends before the first one's names are shown leaves those names whole
        Filter filter = ((Filterable) input.getAdapter()).getFilter();
        // performFiltering and publishResults are protected, so reflection calls them
        // synchronously in a chosen order: filter "an", then a second run finishes, then the first
        // results are published.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class,
                Class.forName("android.widget.Filter$FilterResults"));
        perform.setAccessible(true);
        publish.setAccessible(true);
        Object first = perform.invoke(filter, "an");
        perform.invoke(filter, "none such");
        publish.invoke(filter, "an", first);
        assertTrue(input.getAdapter().getCount() > 0);
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            assertTrue(input.getAdapter().getItem(i).toString().toLowerCase().contains("an"));
        }
        input.setText("yase");
        Screens.waitFor(() -> input.getAdapter().getCount() == 1);
        input.showDropDown();
        // With one suggestion left, committing completion 0 picks it: chapter 36, which has 83
        // verses.
        input.onCommitCompletion(new CompletionInfo(0, 0, null));
        waitForChapter(activity, 83);
        assertTrue(title(activity), title(activity).contains("36. Yaseen"));
    }

    @Test
    public void detailBarSeekBarJumpsToTheChosenVerse() {
        go("2", 286);
        activity.findViewById(R.id.chapter_title).performClick();
        SeekBar seekBar = activity.findViewById(R.id.jump_seekbar);
        // The seek bar is zero-based over verses, so 286 verses give a maximum of 285, and
        // progress 99 shows verse 100.
        assertEquals(285, seekBar.getMax());
        seekBar.setProgress(99);
        assertEquals("100", ((TextView) activity.findViewById(R.id.verse_number)).getText().toString());
        // The jump happens only when tracking stops, so the listener is called directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ListView list = activity.findViewById(R.id.quran_list);
        // The list scrolls so that position 99 is first visible, and that row is also checked.
        Screens.waitFor(() -> list.getFirstVisiblePosition() == 99);
        assertEquals(99, list.getCheckedItemPosition());
    }
}
