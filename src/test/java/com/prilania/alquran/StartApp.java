/*
 * Launches MainActivity through MainActivityTest.startLoaded and prints the chapter title and up
 * to five verse rows, each with its number, Arabic text and indented translation. It asserts
 * nothing, so it fails only if startup or a view lookup throws.
 */
package com.prilania.alquran;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.activities.MainActivity;
import com.prilania.alquran.activities.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Robolectric would launch it and prints what the reading screen shows: the
 * chapter title and the first verses with their translation. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        ListView list = activity.findViewById(R.id.quran_list);
        System.out.println(((TextView) activity.findViewById(R.id.chapter_title)).getText());
        System.out.println("----");
        // min(5, count) prints every row of a chapter with fewer than five verses without running
        // past the adapter.
        for (int i = 0; i < Math.min(5, list.getAdapter().getCount()); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are fresh adapter views, so the output matches the adapter even without laying
            // out the list. trim() strips the spacing around the verse number.
            System.out.println(((TextView) row.findViewById(R.id.verse_number_text)).getText().toString().trim()
                    + "  " + ((TextView) row.findViewById(R.id.quran_text)).getText());
            System.out.println("    " + ((TextView) row.findViewById(R.id.translation_text)).getText());
        }
    }
}
