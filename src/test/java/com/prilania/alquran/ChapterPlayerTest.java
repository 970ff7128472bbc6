/*
 * Robolectric tests of the chapters drawer's recitation player. Before each test, a create
 * listener collects every MediaPlayer shadow, chapter 1's file is written, and MainActivity is set
 * up until its verse list has an adapter. The tests press drawer controls and advance the main
 * looper so posted work and simulated playback run. They then check player states, button icons
 * and alpha, stored preferences and the state of app.recitePlayer. Chapter files are registered
 * with a 20000 ms duration, so idling 21000 ms plays one past its end.
 */
package com.prilania.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.prilania.alquran.activities.MainActivity;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChapterPlayerTest {

    private final AlQuranApp app = (AlQuranApp) RuntimeEnvironment.getApplication();
    // created players in order: the chapters drawer's, then the reading screen's
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MainActivity activity;
    private View drawer;

    @Before
    public void start() throws IOException {
        // Registered before the activity is built, so every player lands in the list in creation
        // order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Written before setup, so the drawer starts with chapter 1 downloaded and chapter 2
        // missing.
        writeChapter(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor(() -> ((ListView) activity.findViewById(R.id.quran_list)).getAdapter() != null);
        drawer = activity.getFragmentManager().findFragmentById(R.id.navigation_drawer_chapters).getView();
    }

    private File chapterFile(int sura) {
        // Example: sura 2 gives recitations/reciter_one/002.mp3 under the default storage root.
        File file = app.getFile(String.format("%03d.mp3", sura), "recitations/reciter_one", app.defaultStorage);
        // Registering the path lets a shadow player prepare it with a 20000 ms duration and no
        // preparation delay. The tests also call this method just to get a path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        return file;
    }

    private void writeChapter(int sura) throws IOException {
        try (FileOutputStream out = new FileOutputStream(chapterFile(sura))) {
            // Only the file's presence and size matter, not its content.
            out.write(new byte[2048]);
        }
    }

    private View speaker(int position) {
        ListView list = drawer.findViewById(R.id.chapters_list);
        // Builds a fresh row from the adapter, so it reflects the adapter's state at this moment.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.recite_button);
    }

    private static int icon(View view) {
        // The drawable resource that the view's background was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void click(int id) {
        drawer.findViewById(id).performClick();
        // Advances one second so click handlers and playback progress both run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void speakerPlaysPausesAndResumesAndNextAndPreviousWrap() {
        // Downloaded chapters show a full-alpha speaker, and missing ones show it at half alpha.
        assertEquals(1.0f, speaker(0).getAlpha(), 0);
        assertEquals(0.5f, speaker(1).getAlpha(), 0);
        assertEquals(R.drawable.ic_volume_mute_black_36dp, icon(speaker(0)));

        speaker(0).performClick();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(R.drawable.ic_volume_up_black_36dp, icon(speaker(0)));
        assertEquals(R.drawable.selector_pause, icon(drawer.findViewById(R.id.play_button)));

        click(R.id.play_button);
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertEquals(R.drawable.selector_play, icon(drawer.findViewById(R.id.play_button)));
        int paused = players.get(0).getCurrentPositionRaw();
        click(R.id.play_button);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The resume click idles a second, so the position moves past the paused one.
        assertTrue(players.get(0).getCurrentPositionRaw() > paused);

        // Previous from chapter 1 wraps to the last chapter, stored as the zero-based 113, and the
        // test dismisses the dialog that follows.
        click(R.id.previous_track_button);
        assertEquals(113, app.preferences.getInt("last_recited_chapter", 0));
        assertEquals(1, app.recitePlayer.getState());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Next from the last chapter wraps back to chapter 1, which plays again.
        click(R.id.next_track_button);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        click(R.id.next_track_button);
        // Registers chapter 2's path before the first dialog item is chosen and its file grows
        // past 1024 bytes.
        File second = chapterFile(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.waitFor(() -> second.length() > 1024 && speaker(1).getAlpha() == 1.0f);
        click(R.id.play_button);
        assertEquals(DataSource.toDataSource(second.getAbsolutePath()), players.get(0).getDataSource());
    }

    @Test
    public void repeatButtonCyclesFourModesAndTheChapterEndFollowsThem() throws IOException {
        // Each row gives the expected recite_repeat value, repeat icon and overlay visibility
        // after one more click. Value 1 also dims the button.
        int[][] modes = {{1, R.drawable.ic_repeat_white_36dp, View.INVISIBLE}, {2, R.drawable.ic_repeat_white_36dp, View.VISIBLE},
                {3, R.drawable.ic_repeat_one_white_36dp, View.INVISIBLE}, {4, R.drawable.ic_repeat_white_36dp, View.INVISIBLE}};
        for (int[] mode : modes) {
            click(R.id.repeat_button);
            assertEquals(mode[0], app.preferences.getInt("recite_repeat", 0));
            assertEquals(mode[1], icon(drawer.findViewById(R.id.repeat_button)));
            assertEquals(mode[0] == 1 ? 0.5f : 1.0f, drawer.findViewById(R.id.repeat_button).getAlpha(), 0);
            assertEquals(mode[2], drawer.findViewById(R.id.repeat_overlay).getVisibility());
        }

        // Chapter 114 now has a file, so wrapping back to it can play.
        writeChapter(114);
        app.preferences.putInt("recite_repeat", 2);
        click(R.id.previous_track_button);
        // 21000 ms runs the 20000 ms chapter past its end under the current mode.
        ShadowLooper.idleMainLooper(21000, TimeUnit.MILLISECONDS);
        assertEquals(1, app.recitePlayer.getState());

        app.preferences.putInt("recite_repeat", 4);
        click(R.id.play_button);
        ShadowLooper.idleMainLooper(21000, TimeUnit.MILLISECONDS);
        // Under mode 4, after a full length has played, the player holds chapter 1's file.
        assertEquals(DataSource.toDataSource(chapterFile(1).getAbsolutePath()), players.get(0).getDataSource());
        assertEquals(2, app.recitePlayer.getState());

        app.preferences.putInt("recite_repeat", 3);
        ShadowLooper.idleMainLooper(21000, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Under mode 3, the player is still running after another full length, and the stored
        // chapter stays at position 0.
        assertEquals(0, app.preferences.getInt("last_recited_chapter", -1));

        app.preferences.putInt("recite_repeat", 1);
        ShadowLooper.idleMainLooper(21000, TimeUnit.MILLISECONDS);
        assertEquals(1, app.recitePlayer.getState());
    }

    @Test
    public void seekAndVolumeBarsActOnThePlayer() {
        speaker(0).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // the default volume of 100 is full volume
        assertEquals(1.0f, players.get(0).getLeftVolume(), 0);
        SeekBar seek = drawer.findViewById(R.id.recite_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seek);
        // Seeks to 12000 ms; a second later, playback is still running near 13000 ms.
        seek.setProgress(12000);
        listener.onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(13000, players.get(0).getCurrentPositionRaw(), 500);

        SeekBar volume = drawer.findViewById(R.id.volume_seekbar);
        volume.setProgress(90);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        // Releasing the volume bar at 90 sets the player volume to 0.5 and stores 90 in
        // recite_volume.
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0.001f);
        assertEquals(90, app.preferences.getInt("recite_volume", 0));
        volume.setProgress(100);
        // There is no stop-tracking call here, so a progress change alone reaches the player.
        assertEquals(1.0f, players.get(0).getLeftVolume(), 0);
    }

    @Test
    public void aReSortKeepsThePlayingChapterAndAChapterThatCannotBePreparedStops() throws IOException {
        speaker(0).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        drawer.findViewById(R.id.sort_button).performClick();
        // Item 1 sorts by revelation order. The playing chapter keeps playing, so pressing its
        // speaker at its new position pauses it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Al-Faatiha is fifth in the order of revelation
        speaker(4).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        speaker(4).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Position 0 in this order plays sura 96, whose path is set to throw on preparation.
        File unreadable = chapterFile(96);
        try (FileOutputStream out = new FileOutputStream(unreadable)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getAbsolutePath()), new IOException("unreadable"));
        speaker(0).performClick();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(1, app.recitePlayer.getState());

        // released while playing, the player is asked for no more progress
        speaker(4).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // as on a device, a released player takes no more calls
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        app.recitePlayer.release();
        // With ASSERT set, any call that reaches the released player during these 3000 ms fails
        // the test.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void onlyOnePlayerSoundsAndBackWarnsOnceWhileTheChapterPlays() {
        speaker(0).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The first back press while a chapter plays only shows a warning and keeps the activity
        // open.
        assertEquals(activity.getString(R.string.recitation_stop_on_exit_warning), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.recite).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Starting the reading screen's recitation pauses the drawer's player, so only one player
        // sounds.
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

        click(R.id.play_button);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // After the drawer player resumes, app.audioPlayer is in state 1.
        assertEquals(1, app.audioPlayer.getState());
        activity.onBackPressed();
        // This back press shows no warning, and the activity finishes.
        assertTrue(activity.isFinishing());
    }
}
