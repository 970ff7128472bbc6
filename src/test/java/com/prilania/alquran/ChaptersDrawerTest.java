/*
 * Robolectric tests of the chapters drawer's chapter and juz lists. Each test sets up
 * MainActivity, waits for the first chapter and opens the drawer. It then reads rows built from
 * the list adapters and clicks them, checking the chapter title, the checked verse and the
 * repository's recitation id. The number passed to waitForChapter matches the verse count of the
 * chapter expected, e.g. 286 for Al-Baqara, as its row shows.
 */
package com.prilania.alquran;

import static com.prilania.alquran.activities.MainActivityTest.waitForChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChaptersDrawerTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForChapter(activity, 7);
        activity.findViewById(R.id.chapter_list_button).performClick();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        // Performs an item click that passes the position as the row id as well.
        list.performItemClick(row(list, position), position, position);
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.chapter_title)).getText().toString();
    }

    @Test
    public void chapterListShowsTheChapterFactsAndOpensOneAtVerseOne() {
        MainActivity activity = start();
        ListView chapters = activity.findViewById(R.id.chapters_list);
        assertEquals(114, chapters.getAdapter().getCount());
        View second = row(chapters, 1);
        assertEquals("البقرة", text(second, R.id.name_arabic));
        assertEquals("Al-Baqara", text(second, R.id.name_english));
        assertEquals("Medina", text(second, R.id.place));
        assertEquals("Verses 286", text(second, R.id.verses));
        assertEquals("Juz 1", text(second, R.id.juz));
        assertEquals("Order 87", text(second, R.id.order));

        click(chapters, 1);
        waitForChapter(activity, 286);
        assertTrue(title(activity), title(activity).contains("2. Al-Baqara"));
        // A chapter opens at verse one, which is list position 0.
        assertEquals(0, ((ListView) activity.findViewById(R.id.quran_list)).getCheckedItemPosition());
    }

    @Test
    public void sortButtonReordersTheListByRevelationVerseCountAndNumber() {
        MainActivity activity = start();
        ListView chapters = activity.findViewById(R.id.chapters_list);
        String[] first = {"Order 5", "Order 1", "Verses 3"};
        int[] shown = {R.id.order, R.id.order, R.id.verses};
        // next after a re-sort moves on from the chapter being read, in the new order
        activity.findViewById(R.id.sort_button).performClick();
        // Item 1 is revelation order, in which Al-Masad follows chapter 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        activity.findViewById(R.id.next_chapter_button).performClick();
        waitForChapter(activity, 5);
        assertTrue(title(activity), title(activity).contains("Al-Masad"));
        // Choices 1, 2 and 0 are revelation order, verse count and number order. The first row
        // then shows order 1, 3 verses, and chapter 1's revelation order of 5.
        for (int choice : new int[] {1, 2, 0}) {
            activity.findViewById(R.id.sort_button).performClick();
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(3, dialog.getItems().length);
            dialog.clickOnItem(choice);
            assertEquals(first[choice], text(row(chapters, 0), shown[choice]));
        }
        // Back in number order, position 113 is chapter 114.
        click(chapters, 113);
        waitForChapter(activity, 6);
        assertTrue(title(activity), title(activity).contains("An-Naas"));
    }

    @Test
    public void juzListHasThirtyRowsAndOpensTheFirstVerseOfTheJuz() {
        MainActivity activity = start();
        ListView juz = activity.findViewById(R.id.juz_list);
        assertEquals(30, juz.getAdapter().getCount());
        // The second juz starts at verse 142 of chapter 2.
        assertEquals("2:142", text(row(juz, 1), R.id.juz_address));

        click(juz, 1);
        waitForChapter(activity, 286);
        assertEquals(142, app().repository.getRecitationId());
        // The verse list is zero-based, so verse 142 is checked at position 141.
        assertEquals(141, ((ListView) activity.findViewById(R.id.quran_list)).getCheckedItemPosition());
    }

    private static AlQuranApp app() {
        return (AlQuranApp) org.robolectric.RuntimeEnvironment.getApplication();
    }
}
