/*
 * Navigation drawer fragment that lists chapters and juz and also drives chapter recitation
 * through the app's shared recite player. Chapter and juz data come from the hosting activity
 * through NavigationCallbacks, loaded lazily. The chapter list is rebuilt after each player event
 * so that every row's speaker flag shows whether its audio file is downloaded and which chapter is
 * playing. Playback state lives in app.preferences: last_recited_chapter is a list position,
 * last_recited_position a seek offset, recite_repeat a mode from 1 to 4, and recite_volume a
 * slider value from 0 to 100. The activity must call setUpDrawer once the views exist, and the
 * fragment creates the recite player with itself as listener when none exists, then reacts to its
 * callbacks.
 */
package com.prilania.alquran;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

import app.adapter.ChapterAdapter;
import app.adapter.JuzAdapter;
import app.media.AudioPlayer;
import app.media.DisplayUtils;
import app.media.TypefaceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment hosting the drawer content; it receives clicks from both lists and playback events from
 * the recite player.
 */
public class ChaptersDrawer extends Fragment implements AdapterView.OnItemClickListener, AudioPlayer.PlayerListener {

    private ChapterAdapter chaptersAdapter;
    private JuzAdapter juzAdapter;
    private ArrayList<ContentValues> juzData;

    /**
     * Chapter rows are read under the "surahNames" key; null until the hosting activity supplies
     * them, which is the signal for lazy loading in onCreateView and setDrawerVisible.
     */
    private Map<String, ArrayList<ContentValues>> chaptersData;
    private NavigationCallbacks callbacks;

    private ListView chaptersList;
    private ListView juzList;
    private View rootView;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set from outside to stop onProgress from overwriting the time label and seek bar.
     */
    public boolean progressUpdatesPaused;
    /**
     * Mirrors the navigation_drawer_learned preference; while false, setUpDrawer opens the drawer
     * automatically.
     */
    private boolean learnedDrawer;
    /**
     * True when the fragment was recreated from a saved bundle, so the first-run auto-open is not
     * repeated after a rotation.
     */
    private boolean hasSavedState;

    private ImageButton playButton;
    private TextView repeatOverlay;
    private SeekBar volumeSeekBar;
    /**
     * Last clicked row in either list, saved and restored through the instance bundle.
     */
    private int selectedPosition = 0;
    private ImageButton repeatButton;
    private ImageButton sortButton;
    private ImageButton nextButton;
    private TextView reciteTitle;
    private TextView reciteTime;
    private SeekBar reciteSeekBar;
    private ImageButton previousButton;
    /**
     * Scroll state captured by saveListPosition: index of the first visible row and the pixel
     * offset of its top, used to restore the scroll after the adapter is replaced.
     */
    private int savedFirstVisible;
    private int savedTop;
    private View savedChildView;

    AlQuranApp app;

    /**
     * Sizes the drawer as a share of the screen width: 50 or 65 percent on tablets and 60 or 90
     * percent on phones, with the smaller share in landscape.
     */
    private void updateDrawerWidth() {
        // Posted so the layout params are read only after the view has been attached inside the
        // DrawerLayout; the cast below needs DrawerLayout.LayoutParams.
        rootView.post(new Runnable() {

            @Override
            public void run() {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int displayWidth = metrics.widthPixels;
                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) rootView.getLayoutParams();
                int percentage = 0;

                if (app.isTablet()) {
                    percentage = app.isLandscape(app.getBaseContext()) ? 50 : 65;
                } else {
                    percentage = app.isLandscape(app.getBaseContext()) ? 60 : 90;
                }

                layoutParams.width = (int) DisplayUtils.percentOf(percentage, displayWidth);
                rootView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Rebuilds the chapter adapter from scratch. The scroll position is saved first because
     * setAdapter resets it, then it is restored at the end.
     */
    public void populateChapterList() {
        saveListPosition();

        // Speaker flag per row: 1 when the mp3 exists and is at least 1024 bytes, the same test
        // playChapter uses before playing, otherwise 2 so the row can offer a download.
        for (ContentValues c : chaptersData.get("surahNames")) {
            File f = getChapterFile(c.getAsInteger("id"));
            c.put("speaker", (f.exists() && f.length() >= 1024) ? 1 : 2);
        }

        // When the recite player is in the state that playChapter treats as playing, the row at
        // the last recited position is marked 3, overriding its downloaded flag.
        if (app.recitePlayer.getState() == 2) {
            int last = app.preferences.getInt("last_recited_chapter", 0);
            chaptersData.get("surahNames").get(last).put("speaker", 3);
        }

        Typeface arabicFont = TypefaceCache.getTypeface(getActivity(), "fonts/me_quran_volt_newmet.ttf");
        chaptersAdapter = new ChapterAdapter(getActivity().getApplicationContext(), chaptersData, arabicFont, app.getSurahNameColumn());
        chaptersList.setAdapter(chaptersAdapter);

        // The listener is attached to the new adapter on every rebuild, because each call creates
        // a new adapter.
        chaptersAdapter.listener = new ChapterAdapter.ReciteListener() {
            @Override
            public void onRecite(int chapter) {
                int last = app.preferences.getInt("last_recited_chapter", 0);
                // Starting a different chapter clears the saved seek offset so it plays from the
                // start; the same chapter keeps its offset and playChapter pauses or resumes it.
                if (last != chapter) {
                    app.preferences.putInt("last_recited_position", 0);
                }

                playChapter(chapter);
            }
        };

        chaptersList.setSelectionFromTop(savedFirstVisible, savedTop);
    }

    /**
     * Juz data is never reloaded here, so unlike the chapter list this adapter is built only once
     * per data load.
     */
    void populateJuzList() {
        juzAdapter = new JuzAdapter(getActivity().getApplicationContext(), juzData);
        juzList.setAdapter(juzAdapter);
    }

    public void saveListPosition() {
        savedFirstVisible = chaptersList.getFirstVisiblePosition();
        savedChildView = chaptersList.getChildAt(0);
        // An empty list has no child at index 0, so the top offset falls back to 0.
        savedTop = savedChildView != null ? savedChildView.getTop() : 0;
    }

    /**
     * Opening the drawer loads any data that onCreateView could not load because callbacks was
     * still null at that point.
     */
    public void setDrawerVisible(boolean visible) {
        if (visible){
            if (callbacks != null) {
                if (chaptersData == null) {
                    chaptersData = callbacks.getChapters();
                    populateChapterList();
                }

                if (juzData == null) {
                    juzData = callbacks.getJuzList();
                    populateJuzList();
                }
            }

            drawerLayout.openDrawer(drawerView);
        } else {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    public void setPlayIcon(boolean showPlay) {
        if (showPlay) {
            playButton.setBackgroundResource(R.drawable.selector_play);
        } else {
            playButton.setBackgroundResource(R.drawable.selector_pause);
        }
    }

    /**
     * Must run after onCreateView, since it looks up the drawer view in the activity and is what
     * gives drawerLayout and drawerToggle their values; onConfigurationChanged,
     * onOptionsItemSelected and setDrawerVisible use them without checks.
     */
    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // No dimming scrim is drawn over the content while the drawer is open.
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Drawer callbacks can arrive after the fragment has left its activity, and
                // getActivity would then return null.
                if (!isAdded()) {
                    return;
                }

                // The first time the user opens the drawer, the fact is stored so later launches
                // stop opening it automatically.
                if (!learnedDrawer) {
                    learnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }

                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
            }

            // slideOffset reaches 1.0 only when the drawer is fully open; every smaller offset,
            // including a drawer that is sliding shut, clears app.drawerOpen.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (slideOffset >= 1.0f) {
                    callbacks.onDrawerFullyOpened();
                    app.drawerOpen = true;
                } else {
                    app.drawerOpen = false;
                }
            }
        };

        // First launch only: the drawer opens by itself until the user has opened it once, and it
        // stays shut when restoring from saved state.
        if (!learnedDrawer && !hasSavedState) {
            drawerLayout.openDrawer(drawerView);
        }

        // syncState is posted so it runs after the DrawerLayout has restored its open or closed
        // state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * The label shows duration first and progress second, for example "3:05 / 0:42", and the seek
     * bar moves to progress in the same units.
     */
    public void updateReciteProgress(int duration, int progress, boolean awaitingDownload) {
        reciteTime.setText(DisplayUtils.formatTime(duration) + " / " + DisplayUtils.formatTime(progress));
        reciteSeekBar.setProgress(progress);

        if (awaitingDownload) {
            // awaitingDownload shows the generic title, used when the chapter still has to be
            // downloaded.
            reciteTitle.setText(app.getString(R.string.player_display_title));
        } else {
            int last = app.preferences.getInt("last_recited_chapter", 0);
            // Chapter numbers shown to the user are one-based: list position 0 is labelled 1.
            // Because the position follows the current sort order, the number is the row's place
            // in the list.
            reciteTitle.setText(String.format(Locale.getDefault(), "%s %d. %s", getString(R.string.reciting), last+1, app.getChapterName(last)));
        }
    }

    /**
     * Maps recite_repeat to the button look: 1 uses a half-transparent repeat icon, 2 a repeat
     * icon with the overlay text shown, 3 a repeat-one icon, and 4 a plain repeat icon. Values
     * outside 1 to 4 leave the button unchanged.
     */
    public void updateRepeatIcon() {
        int repeat = app.preferences.getInt("recite_repeat", 4);

        switch (repeat) {
            case 1:
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_white_36dp);
                repeatButton.setAlpha(0.5f);
                break;
            case 2:
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_white_36dp);
                repeatButton.setAlpha(1.0f);
                repeatOverlay.setVisibility(View.VISIBLE);
                // Returns early so the overlay made visible for mode 2 is not hidden again below.
                return;
            case 3:
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_white_36dp);
                repeatButton.setAlpha(1.0f);
                break;
            case 4:
                repeatButton.setBackgroundResource(R.drawable.ic_repeat_white_36dp);
                repeatButton.setAlpha(1.0f);
                break;
            default:
                return;
        }

        repeatOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFailed(AudioPlayer player, String url) {

        if (player == app.recitePlayer) {

        }
    }

    /**
     * After a chapter ends, the UI is reset to the stopped look before the repeat mode decides
     * whether to start another chapter.
     */
    @Override
    public void onCompleted(AudioPlayer player, String url) {
        if (player == app.recitePlayer) {
            setPlayIcon(true);

            populateChapterList();
            reciteSeekBar.setEnabled(false);
            app.setReciting(false);

            int repeat = app.preferences.getInt("recite_repeat", 4);

            switch (repeat) {
                // Mode 1 stops after the current chapter.
                case 1:
                    return;
                // Mode 2 has no break: unless it is at the last position, it falls through into
                // case 4 and plays the next chapter.
                case 2:
                    // stop after the last of the 114 chapters
                    if (app.preferences.getInt("last_recited_chapter", 0) >= 113) {
                        return;
                    }
                case 4:
                    // Mode 4 wraps from position 113 back to 0 inside playNextChapter, so it plays
                    // on without stopping.
                    playNextChapter();
                    break;
                case 3:
                    // Mode 3 repeats the same chapter: the saved offset is cleared so playChapter
                    // starts it from the beginning.
                    app.preferences.putInt("last_recited_position", 0);
                    playCurrentChapter();
                    break;
            }
        }
    }

    @Override
    public void onResumed(AudioPlayer player, String url) {
        if (player == app.recitePlayer) {
            setPlayIcon(false);
            populateChapterList();

            // Resuming a recitation stops the general audio player if it is in state 2, so the two
            // players do not sound together.
            if (app.audioPlayer.getState() == 2) {
                app.audioPlayer.stop();
            }
        }
    }

    @Override
    public void onStopped(AudioPlayer player, String url) {
        if (player == app.recitePlayer)
        {
            setPlayIcon(true);
            populateChapterList();
            app.setReciting(false);
        }
    }

    /**
     * Creates the shared recite player only when none exists; onDestroy sets it back to null so
     * the next onCreate builds a fresh one bound to the new fragment.
     */
    public void initPlayer() {
        if (app.recitePlayer == null) {
            app.recitePlayer = new AudioPlayer(this);
        }
    }

    @Override
    public void onPaused(AudioPlayer player, String url) {
        if (player == app.recitePlayer) {
            setPlayIcon(true);
            populateChapterList();
            // Saving the seek position here is what lets playChapter seek back to the same point
            // when the chapter is restarted later.
            app.preferences.putInt("last_recited_position", app.recitePlayer.getSeekPosition());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            callbacks = (NavigationCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is told about the new configuration and the drawer width is recomputed for
        // the new orientation.
        drawerToggle.onConfigurationChanged(newConfig);

        updateDrawerWidth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (AlQuranApp) getActivity().getApplication();

        learnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);

        // A non-null bundle means recreation, for example after rotation; the flag stops
        // setUpDrawer from reopening the drawer.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            hasSavedState = true;
        }

        initPlayer();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer_chapters, container, false);

        chaptersList = (ListView) rootView.findViewById(R.id.chapters_list);
        chaptersList.setOnItemClickListener(this);
        chaptersList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        juzList = (ListView) rootView.findViewById(R.id.juz_list);
        juzList.setOnItemClickListener(this);
        juzList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        ImageView volumeIcon = (ImageView) rootView.findViewById(R.id.volume_icon);

        repeatButton = (ImageButton) rootView.findViewById(R.id.repeat_button);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cycleRepeatMode();
            }
        });
        repeatOverlay = (TextView) rootView.findViewById(R.id.repeat_overlay);

        sortButton = (ImageButton) rootView.findViewById(R.id.sort_button);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });

        previousButton = (ImageButton) rootView.findViewById(R.id.previous_track_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPreviousChapter();
            }
        });

        playButton = (ImageButton) rootView.findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playCurrentChapter();
            }
        });

        nextButton = (ImageButton) rootView.findViewById(R.id.next_track_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playNextChapter();
            }
        });

        reciteTime = (TextView) rootView.findViewById(R.id.recite_time);
        // Initial label of six zero digits, which reads "0:00 / 0:00".
        reciteTime.setText(String.format(Locale.getDefault(), "%d:%d%d / %d:%d%d", 0, 0, 0, 0, 0, 0));

        reciteTitle = (TextView) rootView.findViewById(R.id.recite_title);

        reciteSeekBar = (SeekBar) rootView.findViewById(R.id.recite_seekbar);
        // The seek bar stays disabled until onPreparing, so it cannot be dragged while no chapter
        // is loaded.
        reciteSeekBar.setEnabled(false);
        reciteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label in step while the thumb moves, whether the change comes from the
                // user or from updateReciteProgress.
                reciteTime.setText(DisplayUtils.formatTime(app.recitePlayer.getDuration()) + " / " + DisplayUtils.formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused while dragging so progress callbacks do not fight the thumb.
                app.recitePlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to where the thumb was released; a player left in state 3 after the drag
                // pause is then prepared again.
                app.recitePlayer.seekTo(reciteSeekBar.getProgress());

                if (app.recitePlayer.getState() == 3) {
                    app.recitePlayer.prepare();
                }
            }
        });

        reciteSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Keeps the DrawerLayout from taking horizontal drags on the seek bar as drawer
                // swipes; returning false still lets the seek bar handle the touch.
                reciteSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.volume_seekbar);
        // The saved value is applied before the listener is set, so restoring it does not change
        // the player volumes.
        volumeSeekBar.setProgress(app.preferences.getInt("recite_volume", 100));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // logarithmic volume curve
                float volume = (float) (1-(Math.log(Math.max(1, 100-progress))/Math.log(100)));
                app.recitePlayer.setVolume(volume);
                app.audioPlayer.setVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The slider value is written only when the drag ends, not on every step.
                app.preferences.putInt("recite_volume", volumeSeekBar.getProgress());
            }
        });

        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                volumeSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Width is also set here on first creation, not only on configuration changes.
        updateDrawerWidth();

        if (callbacks != null) {
            if (chaptersData == null) {
                chaptersData = callbacks.getChapters();
                populateChapterList();
            }

            if (juzData == null) {
                juzData = callbacks.getJuzList();
                populateJuzList();
            }
        }

        // Draws the repeat button for the stored mode; the default is 4 when nothing has been
        // saved yet.
        updateRepeatIcon();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pauses a chapter that is still playing before stopping and releasing, then drops the
        // shared reference so initPlayer creates a new player next time.
        if (app.recitePlayer.getState() == 2) {
            app.recitePlayer.pause();
        }

        app.recitePlayer.stop();
        app.recitePlayer.release();
        app.recitePlayer = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later calls that check callbacks for null do nothing once the fragment has
        // left its activity.
        callbacks = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Both lists share this handler; the adapter instance tells which list was clicked, and
        // selectedPosition is shared between them.
        if (parent.getAdapter() == chaptersAdapter) {
            selectedPosition = position;
            if (chaptersList != null) {
                chaptersList.setItemChecked(position, true);
            }

            if (callbacks != null) {
                callbacks.onChapterSelected(position);
            }
        } else if (parent.getAdapter() == juzAdapter) {
            selectedPosition = position;
            if (juzList != null) {
                juzList.setItemChecked(position, true);
            }

            if (callbacks != null) {
                callbacks.onJuzSelected(position);
            }
        }

        // Every click closes the drawer, whichever list it came from.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance so the home icon opens and closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, which also sets hasSavedState.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * Advances one list position and wraps from the last position, 113, to 0, starting the new
     * chapter from its beginning.
     */
    public void playNextChapter() {
        int next = app.preferences.getInt("last_recited_chapter", 0) + 1;
        next = next > 113 ? 0 : next;

        app.preferences.putInt("last_recited_position", 0);
        playChapter(next);
    }

    @Override
    public void onPreparing(AudioPlayer player, String url, int duration) {
        if (player == app.recitePlayer) {
            // The seek bar is enabled once a chapter is being prepared, and the general audio
            // player is stopped if it is in state 2.
            reciteSeekBar.setEnabled(true);

            if (app.audioPlayer.getState() == 2) {
                app.audioPlayer.stop();
            }
        }
    }

    /**
     * Replays or toggles the stored chapter: if it is already in state 2 or 3 playChapter pauses
     * or resumes it instead of reloading.
     */
    public void playCurrentChapter() {
        playChapter(app.preferences.getInt("last_recited_chapter", 0));
    }

    @Override
    public void onProgress(AudioPlayer player, int duration, int progress) {
        if (player == app.recitePlayer) {
            // While paused from outside, progress events are dropped instead of queued, so the
            // label catches up only on the next event.
            if (progressUpdatesPaused) {
                return;
            }

            updateReciteProgress(duration, progress, false);
        }
    }

    /**
     * Mirror of playNextChapter: moving back from position 0 wraps to 113.
     */
    public void playPreviousChapter() {
        int prev = app.preferences.getInt("last_recited_chapter", 0) - 1;
        prev = prev < 0 ? 113 : prev;

        app.preferences.putInt("last_recited_position", 0);
        playChapter(prev);
    }

    public void cycleRepeatMode() {
        int repeat = app.preferences.getInt("recite_repeat", 4);
        // Cycles 1, 2, 3, 4 and back to 1; any stored value of 4 or more also restarts at 1.
        repeat = repeat < 4 ? repeat + 1 : 1;

        app.preferences.putInt("recite_repeat", repeat);
        updateRepeatIcon();
    }

    @Override
    public void onStopping(AudioPlayer player, String url) {
        if (player == app.recitePlayer) {
            reciteSeekBar.setEnabled(false);
        }
    }

    /**
     * Offers three sort orders, stores the chosen column name in sort_chapter, reloads the
     * chapters and rebuilds the list.
     */
    public void showSortDialog() {
        app.showChoiceDialog(getActivity(), app.getString(R.string.sort_chapters_by),
                new String[] {
                        app.getString(R.string.default_order),
                        app.getString(R.string.revelation_order),
                        app.getString(R.string.order_number_of_verses)
                },
                -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            app.preferences.putString("sort_chapter", "id");
                        } else if (i == 1) {
                            app.preferences.putString("sort_chapter", "revelationOrder");
                        } else if (i == 2) {
                            app.preferences.putString("sort_chapter", "numberOfVerses");
                        }

                        // last_recited_chapter is a list position: it moves with its chapter.
                        int recited = app.repository.getTable("surahNames").get(app.preferences.getInt("last_recited_chapter", 0)).getAsInteger("id");
                        app.reloadChapters();
                        app.preferences.putInt("last_recited_chapter", app.getSurahIndex(recited));
                        // The list adapter gets the reloaded data from the activity, not from the
                        // local reference.
                        chaptersData = callbacks.getChapters();
                        populateChapterList();
                    }
                });
    }

    /**
     * Builds the mp3 name from the chapter id padded to three digits, so id 7 gives 007.mp3 and id
     * 114 gives 114.mp3. Locale.US keeps the digits ASCII, and the folder depends on the chosen
     * recitation.
     */
    public File getChapterFile(int id) {
        String fileName = String.format(Locale.US, "%03d.mp3", id);
        String dirPath = app.settings.get("recitation").getAsString("value");
        return app.getFile(fileName, "recitations/" + dirPath, app.defaultStorage);
    }

    /**
     * Starts, pauses, resumes or queues a download for the chapter at a list position. The id for
     * the file name comes from the surahNames table at that position.
     */
    public void playChapter(int position) {
        // The toggle is taken only for the stored chapter; for it, state 2 leads to pause and
        // state 3 to resume, and any other state reloads the file.
        boolean sameChapter = position == app.preferences.getInt("last_recited_chapter", 0);

        if (sameChapter) {
            // state 2 is playing, state 3 is paused
            if (app.recitePlayer.getState() == 2) {
                app.recitePlayer.pause();
                app.setReciting(false);
                return;
            } else if (app.recitePlayer.getState() == 3) {
                app.recitePlayer.resume();
                app.setReciting(true);
                return;
            }
        }

        int id = app.repository.getTable("surahNames").get(position).getAsInteger("id");

        File chapter = getChapterFile(id);

        // Files under 1024 bytes count as missing, the same threshold populateChapterList uses for
        // the speaker flag.
        if (chapter.exists() && chapter.length() >= 1024) {
            // The chapter is stored as a list position in surahNames, not as its id. A re-sort
            // moves it to the chapter's new position.
            app.preferences.putInt("last_recited_chapter", position);

            // Resumes from the offset saved by onPaused or the seek bar; callers set it to 0 to
            // start from the beginning.
            int last = app.preferences.getInt("last_recited_position", 0);

            app.recitePlayer.setDataSource(chapter.getAbsolutePath());

            // Volume comes from the stored slider value with the same curve as the volume seek
            // bar, since that listener does not run on start.
            float volume = (float) (1-(Math.log(Math.max(1, 100-app.preferences.getInt("recite_volume", 100)))/Math.log(100)));
            app.recitePlayer.setVolume(volume);
            app.recitePlayer.seekTo(last);
            // Progress callbacks, which drive onProgress and the time label, are requested every
            // 1000 units.
            app.recitePlayer.setProgressInterval(1000);
            app.recitePlayer.prepare();

            updateReciteProgress(0, 0, false);
        } else {
            // The download is requested by id, and the position is still stored so the title and
            // later play presses refer to the chapter being fetched.
            callbacks.downloadChapter(id);

            app.recitePlayer.stop();
            app.preferences.putInt("last_recited_chapter", position);

            updateReciteProgress(0, 0, true);
        }
    }

    @Override
    public void onStarted(AudioPlayer player, String url, int duration) {
        if (player == app.recitePlayer) {
            setPlayIcon(false);
            // The seek bar range is set to the reported duration, so progress and seekTo values
            // share its units.
            reciteSeekBar.setMax(duration);
            populateChapterList();
            app.setReciting(true);
        }
    }

    /**
     * Contract the hosting activity must implement: it supplies chapter and juz data, handles
     * selections and downloads, and is told when the drawer is fully open.
     */
    public static interface NavigationCallbacks {
        public void onDrawerFullyOpened();
        public void onChapterSelected(int position);
        public void onJuzSelected(int position);
        public void downloadChapter(int id);
        public ArrayList<ContentValues> getJuzList();
        public Map<String, ArrayList<ContentValues>> getChapters();
    }
}
