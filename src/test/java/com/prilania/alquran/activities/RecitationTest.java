/*
 * Robolectric tests for recitation on the reading screen. They cover downloading a chapter's audio
 * from the recite button, playing from the highlighted verse, moving the highlight along the verse
 * timings, playing a single verse on double tap, and what happens at a chapter's end for each
 * repeat setting. Every MediaPlayer shadow is recorded as it is created, so a test can pick the
 * reading screen's player by index. Chapter files are registered with fake durations so those
 * players can prepare them. Playback and highlighting advance only when the tests move the main
 * looper's clock forward.
 */
package com.prilania.alquran.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecitationTest {

    private final AlQuranApp app = (AlQuranApp) RuntimeEnvironment.getApplication();
    // created players in order: the chapters drawer's, then the reading screen's
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Registered before each test so that players created while the activity starts are also
        // captured; players.get(1) depends on this creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Builds the path a chapter's audio uses, for example sura 1 gives "001.mp3" under
     * recitations/reciter_one, and tells the shadow player its duration with zero preparation
     * delay. It does not create the file, so it also serves to predict where a download will land.
     */
    private File chapterFile(int sura, int durationMs) {
        File file = app.getFile(String.format("%03d.mp3", sura), "recitations/reciter_one", app.defaultStorage);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    /**
     * The 2048 zero bytes make the chapter count as already present; tests tell a real download
     * apart because it is larger than this.
     */
    private File writeChapter(int sura, int durationMs) throws IOException {
        File file = chapterFile(sura, durationMs);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        return file;
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * window; this is the only thing that advances playback and the verse timers.
     */
    private static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The highlighted verse is the list's checked position, zero-based.
     */
    private static int checked(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.quran_list)).getCheckedItemPosition();
    }

    @Test
    public void reciteDownloadsTheChapterThenPlaysFromTheSelectedVerseFollowingTheTimings() {
        MainActivity activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        File file = chapterFile(1, 40000);
        activity.findViewById(R.id.recite).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, shadowOf(choice).getItems().length);
        // The choice dialog offers three items; item 0 fetches only the current chapter, which is
        // chapter 1 here.
        shadowOf(choice).clickOnItem(0);
        Screens.waitFor(() -> file.length() > 1024 && !activity.progressDialog.isShowing());

        ListView list = activity.findViewById(R.id.quran_list);
        // Selects the third verse first, so recitation starts there rather than at the top.
        list.performItemClick(null, 2, 2);
        idle(300);
        app.preferences.putInt("recite_volume", 90);
        activity.findViewById(R.id.recite).performClick();
        idle(100);
        ShadowMediaPlayer player = players.get(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Position 2 of chapter 1 is expected to start near 10 s into the file, with a 500 ms
        // tolerance.
        assertEquals(10000, player.getCurrentPositionRaw(), 500);
        assertEquals(0.5f, player.getLeftVolume(), 0.001f);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_container).getVisibility());
        // After 6 s the timings have moved the highlight one verse on, from position 2 to 3.
        idle(6000);
        assertEquals(3, checked(activity));

        // A second tap stops recitation, so another 6 s must leave the highlight where it was.
        activity.findViewById(R.id.recite).performClick();
        assertEquals(1, app.audioPlayer.getState());
        idle(6000);
        assertEquals(3, checked(activity));
    }

    @Test
    public void withoutTimingsOnlyAMessageShows() {
        // Switching to recitation 43 and reloading gives a recitation without verse timings; the
        // button then only explains this in a dialog and playback does not start.
        app.preferences.putInt("recitation", 43);
        app.reloadData();
        MainActivity activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        activity.findViewById(R.id.recite).performClick();
        assertEquals(activity.getString(R.string.no_verse_by_verse_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, app.audioPlayer.getState());
    }

    @Test
    public void downloadChoiceCancelFetchesNothingAndAllChaptersFetchesTheMissingOnes() throws IOException {
        // Suras 2 to 113 are written in advance, so an "all chapters" download has only suras 1
        // and 114 left to fetch.
        for (int sura = 2; sura < 114; sura++) {
            writeChapter(sura, 1);
        }
        MainActivity activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        activity.findViewById(R.id.recite).performClick();
        // Item 2 is the cancel choice; no progress dialog is ever created.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.waitFor(() -> true);
        assertNull(activity.progressDialog);

        // Cancel tapped before the download has begun in the background stops it as well
        List<Runnable> background = new ArrayList<>();
        // Queues each background task instead of running it, so the test decides exactly when the
        // download work runs relative to the cancel tap.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        activity.findViewById(R.id.recite).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        background.remove(0).run();
        // Runs the main-thread callbacks so that the progress dialog exists before its negative
        // button is pressed.
        ShadowLooper.idleMainLooper();
        activity.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // This queued job runs only after the cancel, so it must see the cancellation and write
        // nothing.
        background.remove(0).run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertFalse(chapterFile(1, 1).exists());
        assertFalse(chapterFile(114, 1).exists());

        // Keeps the cancelled dialog so the wait below can recognise the new download's dialog by
        // identity.
        ProgressDialog cancelled = activity.progressDialog;
        activity.findViewById(R.id.recite).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.waitFor(() -> activity.progressDialog != cancelled && !activity.progressDialog.isShowing());
        assertTrue(chapterFile(1, 1).length() > 2048);
        assertTrue(chapterFile(114, 1).length() > 2048);
    }

    @Test
    public void doubleTapPlaysJustThatVerse() throws IOException {
        writeChapter(1, 40000);
        MainActivity activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        ListView list = activity.findViewById(R.id.quran_list);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 1, 1);
        idle(100);
        assertEquals(2, app.audioPlayer.getState());
        assertEquals(5000, players.get(1).getCurrentPositionRaw(), 500);
        // the default volume of 100 is full volume
        assertEquals(1.0f, players.get(1).getLeftVolume(), 0);
        idle(5500);
        assertEquals(1, app.audioPlayer.getState());
        assertEquals(1, checked(activity));
    }

    @Test
    public void chapterEndFollowsTheRepeatMode() throws IOException {
        // Chapter 1 is given 36 s of audio and chapter 114 is given 30 s.
        writeChapter(1, 36000);
        writeChapter(114, 30000);
        MainActivity activity = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        // Going back from chapter 1 opens chapter 114, which has 6 verses.
        activity.findViewById(R.id.previous_chapter_button).performClick();
        MainActivityTest.waitForChapter(activity, 6);

        app.preferences.putInt("recite_repeat", 2);
        activity.findViewById(R.id.recite).performClick();
        // 31 s covers all 30 s of chapter 114, so with repeat 2 playback stops and the chapter
        // does not change.
        idle(31000);
        Screens.waitFor(() -> true);
        assertEquals(1, app.audioPlayer.getState());
        assertEquals(114, app.repository.getCurrentSura());

        // the highlight stayed on the last verse, so this plays its last 5 s
        app.preferences.putInt("recite_repeat", 4);
        activity.findViewById(R.id.recite).performClick();
        idle(5500);
        // With repeat 4, the end of chapter 114 moves on to a 7-verse chapter, and playback
        // continues there.
        MainActivityTest.waitForChapter(activity, 7);
        Screens.waitFor(() -> app.audioPlayer.getState() == 2);

        app.preferences.putInt("recite_repeat", 3);
        idle(33000);
        // With repeat 3, after 33 s the highlight has reached the last of the 7 verses; 4 s later
        // it wraps to position 0 while still playing.
        assertEquals(6, checked(activity));
        idle(4000);
        assertEquals(2, app.audioPlayer.getState());
        assertEquals(0, checked(activity));

        app.preferences.putInt("recite_repeat", 1);
        // With repeat 1, 37 s outlasts chapter 1's 36 s, and playback stops on chapter 1.
        idle(37000);
        Screens.waitFor(() -> true);
        assertEquals(1, app.audioPlayer.getState());
        assertEquals(1, app.repository.getCurrentSura());
    }
}
