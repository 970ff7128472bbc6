/*
 * Wraps one Android MediaPlayer so callers can load a path, play, pause, resume, seek and stop it,
 * and hear about each change through one PlayerListener. A call to setDataSource and then prepare
 * resets the player and loads the file. MediaPlayer's onPrepared callback then marks the track
 * prepared, starts it from the saved seek position and begins a Handler loop that reports progress
 * every interval. The public calls and the MediaPlayer callbacks share the state code, the saved
 * seek position and the prepared flag, and pause, stop, completion and errors each update them.
 */
package app.media;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    private String dataSource;

    private MediaPlayer player;

    private Handler handler;
    private PlayerListener listener;

    // state: 1 = stopped, 2 = playing, 3 = paused
    private int progressInterval, state, seekPosition;
    private float volume;
    private boolean prepared;


    public interface PlayerListener {

        void onFailed(AudioPlayer audioPlayer, String dataSource);
        void onCompleted(AudioPlayer audioPlayer, String dataSource);
        void onResumed(AudioPlayer audioPlayer, String dataSource);
        void onStopped(AudioPlayer audioPlayer, String dataSource);
        void onPaused(AudioPlayer audioPlayer, String dataSource);
        void onPreparing(AudioPlayer player, String dataSource, int position);
        void onProgress(AudioPlayer audioPlayer, int duration, int position);
        void onStopping(AudioPlayer player, String dataSource);
        void onStarted(AudioPlayer player, String dataSource, int duration);
    }


    public AudioPlayer(PlayerListener listener) {

        this.listener = listener;
        // new Handler() binds to the current thread's Looper, so the player must be built on a
        // thread that has one, such as the main thread.
        this.handler = new Handler();

        // create the media player
        this.player = new MediaPlayer();

        // register our event handlers
        this.player.setOnCompletionListener(this);
        this.player.setOnPreparedListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnSeekCompleteListener(this);

        this.state = 1;

        // setup the configurable parameters
        this.setProgressInterval(500);
    }


    private void startPlayback() {

        if (this.isPrepared()) {

            // seek to last position
            this.player.seekTo(this.seekPosition);

            // start playing
            this.player.start();
            this.state = 2;
            this.listener.onStarted(this, this.dataSource, this.player.getDuration());

        } else {

            this.state = 1;
            this.listener.onFailed(this, this.dataSource);
        }
    }


    private void reportProgress() {

        int duration = this.player.getDuration();
        int position = this.player.getCurrentPosition();
        this.listener.onProgress(this, duration, position);
    }


    public int getDuration() {

        return this.player.getDuration();
    }


    public int getSeekPosition() {

        return this.seekPosition;
    }


    public int getState() {

        return this.state;
    }


    public boolean isPrepared() {

        return this.prepared;
    }


    public void pause() {

        // Only a playing player can pause; when stopped or paused the call does nothing and no
        // event fires.
        if (this.getState() != 2)
            return;

        this.player.pause();
        this.state = 3;
        // Saved so that a later prepare restarts from here; resume itself does not seek, because
        // the paused MediaPlayer keeps its position.
        this.seekPosition = this.player.getCurrentPosition();
        this.handler.removeCallbacks(this.progressRunnable);
        this.listener.onPaused(this, this.dataSource);
    }


    /**
     * Resets first so a new data source can be set. On success MediaPlayer calls onPrepared, which
     * starts playback. On failure the player is stopped and the listener gets onFailed.
     */
    public void prepare() {

        this.listener.onPreparing(this, this.dataSource, 0);
        // The previous track's progress loop ends here; onPrepared starts the new one.
        this.handler.removeCallbacks(this.progressRunnable);

        try {
            this.player.reset();
            this.player.setDataSource(this.dataSource);
            this.player.prepare();

        } catch (IllegalArgumentException | IllegalStateException | IOException ex) {

            ex.printStackTrace();
            this.prepared = false;
            this.state = 1;
            this.listener.onFailed(this, this.dataSource);
        }
    }


    public void release() {

        this.handler.removeCallbacks(this.progressRunnable);
        this.player.release();
    }


    public void setDataSource(String path) {

        this.dataSource = path;
    }


    public void seekTo(int pos) {

        // Stored even before preparation, so startPlayback applies it once the track is ready.
        this.seekPosition = pos;

        if (this.isPrepared())
            this.player.seekTo(this.seekPosition);
    }


    public void setProgressInterval(int milli) {

        this.progressInterval = milli;
    }


    public void setVolume(float volume) {

        this.volume = volume;

        this.player.setVolume(volume, volume);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {

        this.handler.removeCallbacks(this.progressRunnable);
        // Completion leaves the player unprepared at position 0, so playing again needs another
        // prepare.
        this.state = 1;
        this.seekPosition = 0;
        this.prepared = false;

        this.listener.onCompleted(this, this.dataSource);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        this.prepared = false;
        this.state = 1;
        this.listener.onFailed(this, this.dataSource);

        // Returning false tells MediaPlayer the error was not handled, which makes it also call
        // onCompletion, so the listener can see onFailed followed by onCompleted.
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {

        this.prepared = true;

        this.startPlayback();
        // Starts the self-reposting progress loop. Pause, stop, completion, a new prepare and
        // release remove it.
        this.scheduleProgress();
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }


    public void stop() {

        // Stopping a stopped player does nothing; from paused or playing it stops and clears the
        // saved position.
        if (this.getState() == 1)
            return;

        this.handler.removeCallbacks(this.progressRunnable);

        this.listener.onStopping(this, this.dataSource);
        this.player.stop();
        // After MediaPlayer.stop the player must be prepared again before it can start, hence the
        // cleared flag.
        this.prepared = false;
        this.state = 1;
        this.seekPosition = 0;

        this.listener.onStopped(this, this.dataSource);
    }


    public void resume() {

        // Only a paused player resumes; this restarts the progress loop that pause removed.
        if (this.getState() == 3) {

            this.player.start();
            this.state = 2;

            this.scheduleProgress();
            this.listener.onResumed(this, this.dataSource);
        }
    }


    public void scheduleProgress() {

        this.handler.postDelayed(this.progressRunnable, this.progressInterval);
    }


    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {

            AudioPlayer.this.reportProgress();
            // The runnable posts itself again, so reports go on until a removeCallbacks call ends
            // the loop.
            AudioPlayer.this.handler.postDelayed(this, AudioPlayer.this.progressInterval);
        }
    };
}
