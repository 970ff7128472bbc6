/*
 * Helpers and tests for the reading screen under Robolectric; the other test classes call
 * startLoaded and waitForChapter to get a MainActivity whose verse list is filled, since chapter
 * loading finishes asynchronously. waitForChapter tells chapters apart by verse count: 7 for
 * chapter 1, 6 for chapter 114, 286 for chapter 2. title and verseText read the displayed chapter
 * header and a verse row's text. The tests cover the launch state, chapter navigation that wraps
 * at both ends, reopening the last chapter in a new instance, and the detail bar.
 */
package com.prilania.alquran.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.R;
import com.prilania.alquran.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static MainActivity startLoaded(ActivityController<MainActivity> controller) {
        // setup() runs the lifecycle up to resume; the wait with -1 then holds until any verses
        // are shown.
        MainActivity activity = controller.setup().get();
        waitForChapter(activity, -1);
        return activity;
    }

    /** Waits until the verse list shows the given number of verses (any when negative). */
    public static void waitForChapter(MainActivity activity, int verses) {
        ListView list = activity.findViewById(R.id.quran_list);
        // The adapter stays null until the first load is done, so it is checked before counting; a
        // negative count accepts any non-empty list, and an exact count tells chapters apart, for
        // example 6 for chapter 114 against 7 for chapter 1.
        Screens.waitFor(() -> list.getAdapter() != null
                && (verses < 0 ? list.getAdapter().getCount() > 0 : list.getAdapter().getCount() == verses));
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.chapter_title)).getText().toString();
    }

    static String verseText(MainActivity activity, int position, int viewId) {
        ListView list = activity.findViewById(R.id.quran_list);
        // A null convertView makes the adapter inflate a new row, so the text reflects the data
        // and not a reused view.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void launcherShowsChapterOneWithTitleAndTranslation() {
        MainActivity activity = startLoaded(Robolectric.buildActivity(MainActivity.class));
        ListView list = activity.findViewById(R.id.quran_list);

        // Chapter 1 has 7 verses.
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(title(activity), title(activity).contains("الفاتحة"));
        // The title carries both the Arabic name and the numbered transliterated name.
        assertTrue(title(activity), title(activity).contains("1. Al-Faatiha"));
        assertTrue(verseText(activity, 0, R.id.quran_text).contains("1:1"));
        // Both the Quran text and the translation of the first row carry the reference 1:1.
        assertTrue(verseText(activity, 0, R.id.translation_text).contains("1:1"));
    }

    @Test
    public void previousAndNextChapterWrapAndTheLastChapterIsReopened() {
        MainActivity activity = startLoaded(Robolectric.buildActivity(MainActivity.class));

        // Previous from chapter 1 wraps to chapter 114 (6 verses); next goes back to 1 (7), and
        // next again to 2 (286).
        activity.findViewById(R.id.previous_chapter_button).performClick();
        waitForChapter(activity, 6);
        assertTrue(title(activity), title(activity).contains("114. An-Naas"));

        activity.findViewById(R.id.next_chapter_button).performClick();
        waitForChapter(activity, 7);
        activity.findViewById(R.id.next_chapter_button).performClick();
        waitForChapter(activity, 286);
        assertTrue(title(activity), title(activity).contains("2. Al-Baqara"));

        // A fresh activity built without extras opens chapter 2, so the last chapter viewed is
        // kept across instances.
        MainActivity reopened = startLoaded(Robolectric.buildActivity(MainActivity.class));
        assertEquals(286, ((ListView) reopened.findViewById(R.id.quran_list)).getAdapter().getCount());
    }

    @Test
    public void titleBarOpensTheDetailBarWithTheChapterFacts() {
        MainActivity activity = startLoaded(Robolectric.buildActivity(MainActivity.class));
        View detailBar = activity.findViewById(R.id.detailbar_container);
        // The detail bar starts hidden, and a tap on the title shows it with the verse count, the
        // name and the place of revelation.
        Screens.waitFor(() -> detailBar.getVisibility() == View.GONE);

        activity.findViewById(R.id.chapter_title).performClick();
        Screens.waitFor(() -> detailBar.getVisibility() == View.VISIBLE);
        String facts = ((TextView) activity.findViewById(R.id.chapter_detail)).getText().toString();
        assertTrue(facts, facts.contains("7") && facts.contains("Al-Faatiha") && facts.contains("Mecca"));
    }
}
