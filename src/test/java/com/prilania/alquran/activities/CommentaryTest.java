/*
 * Follows the commentary path from the reading screen to WebViewActivity. Tapping a verse selects
 * it and enables or disables the commentary button. The first click downloads the missing
 * commentary database before the web screen starts; later clicks start it at once. On the web
 * screen the next and previous bar buttons move only between verses that have commentary, wrapping
 * at the chapter's ends, unless translations are hidden, in which case they step one verse at a
 * time.
 */
package com.prilania.alquran.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommentaryTest {

    private static void tapVerse(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.quran_list);
        list.performItemClick(null, position, position);
        // Tap handling posts delayed work, so 300 ms of looper time is advanced to let it run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static String page(WebViewActivity activity) {
        WebView web = activity.findViewById(R.id.web_view);
        // The commentary is loaded as HTML data with a base URL, not from a URL.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String title(WebViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString();
    }

    @Test
    public void missingCommentaryIsDownloadedThenShownMovesOverVersesWithCommentaryAndShares() {
        MainActivity main = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        AlQuranApp app = (AlQuranApp) main.getApplication();
        File commentary = app.getFile("EnglishCommentary.db", "", app.defaultStorage);
        assertFalse(commentary.exists());
        assertTrue(main.findViewById(R.id.commentary).isEnabled());
        tapVerse(main, 1);
        // Row 1, verse 1:2, has no commentary and disables the button. Row 3, verse 1:4, enables
        // it again.
        assertFalse(main.findViewById(R.id.commentary).isEnabled());
        tapVerse(main, 3);
        assertTrue(main.findViewById(R.id.commentary).isEnabled());

        main.findViewById(R.id.commentary).performClick();
        // The download runs in the background, so the test waits until its completion starts the
        // activity and then checks that the file was written.
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(commentary.exists());
        Intent intent = shadowOf(main).getNextStartedActivity();
        // With the file present the screen opens at once.
        main.findViewById(R.id.commentary).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Commentary on verse 4 of chapter 1. Al-Faatiha", title(activity));
        assertTrue(page(activity), page(activity).contains("Placeholder commentary on verse <b>1:4</b>."));

        // From 1:4, next goes to 1:7 and then wraps to 1:1. Previous goes back to 1:7 and then
        // 1:4, so only verses with commentary are visited.
        Screens.clickBarButton(activity, R.string.next);
        assertTrue(title(activity), title(activity).startsWith("Commentary on verse 7 of chapter 1."));
        assertTrue(page(activity), page(activity).contains("verse <b>1:7</b>"));
        Screens.clickBarButton(activity, R.string.next);
        assertTrue(title(activity), title(activity).startsWith("Commentary on verse 1 of chapter 1."));
        Screens.clickBarButton(activity, R.string.previous);
        assertTrue(title(activity), title(activity).startsWith("Commentary on verse 7 of chapter 1."));
        Screens.clickBarButton(activity, R.string.previous);
        assertTrue(page(activity), page(activity).contains("verse <b>1:4</b>"));

        Screens.clickBarButton(activity, R.string.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the title and contains the verse, its translation and the
        // commentary, without the HTML bold tags.
        assertTrue(shared, shared.startsWith(title(activity)) && shared.contains("1:4 simple")
                && shared.contains("Placeholder translation of verse 1:4 ")
                && shared.contains("Placeholder commentary on verse 1:4.") && !shared.contains("<b>"));

        // with translations hidden no list tells which verses have commentary: the buttons step by one
        app.chapterData.remove("translation");
        // A fresh screen from the same intent reads chapter data without translations, so next
        // from 1:4 lands on 1:5.
        WebViewActivity hidden = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Screens.clickBarButton(hidden, R.string.next);
        assertTrue(title(hidden), title(hidden).startsWith("Commentary on verse 5 of chapter 1."));
        Screens.clickBarButton(hidden, R.string.previous);
        assertTrue(page(hidden), page(hidden).contains("verse <b>1:4</b>"));
    }
}
