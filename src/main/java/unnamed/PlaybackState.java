/*
 * Wraps one MediaPlayer at a time in a small state machine. open() builds the player, wires its
 * callbacks and starts asynchronous preparation, and each control method checks the state field
 * before it touches the player. Requests made while preparing are held in startWhenPrepared and
 * pendingSeek, and the prepared callback applies them. Every method shares state, handler and the
 * tick runnable. release() should come last, because it drops both the player and the listener,
 * and afterwards every player call returns early.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video players' engine: an android.media.MediaPlayer drawing on the Surface of a TextureView.
 * It prepares asynchronously and starts once prepared; a start, seek or speed asked for while it
 * prepares is kept until then. Every change is reported to the Listener, on the main thread, as
 * JSON: {"type": PrepareStart | Started | Resumed | Paused | Stoped | Completed | Errored |
 * Playing, "duration": ms, "position": ms}; "Playing" comes every 500 ms while it plays.
 */
public class PlaybackState {

    /**
     * The state field holds one of these values. isPrepared() groups PREPARED, PLAYING, PAUSED and
     * COMPLETED as the states in which the player's position and duration may be read.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PREPARING = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_STOPPED = 6;

    public static final long TICK_INTERVAL = 500;

    public interface Listener {
        void onStateChanged(String json);

        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Tied to the main looper: ticks run here, and listener calls from other threads are posted
     * here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Listener listener;
    public MediaPlayer mediaPlayer;
    public Surface surface;
    public int state = STATE_IDLE;
    /**
     * Starts as true, so a freshly opened video plays once prepared. pause() during preparation
     * clears it, and start() during preparation sets it again.
     */
    public boolean startWhenPrepared = true;
    /**
     * -1 means no seek is waiting. seekTo() sets it while preparing, onPrepared applies it and
     * resets it, and getPosition() reports it in the meantime.
     */
    public int pendingSeek = -1;
    public float speed = 1f;

    /**
     * Re-posts itself every TICK_INTERVAL only while the state is PLAYING, so the loop ends by
     * itself once the state changes, even if the callback was not removed.
     */
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_PLAYING) return;
            notifyState("Playing");
            handler.postDelayed(this, TICK_INTERVAL);
        }
    };

    public PlaybackState(Listener listener) {
        this.listener = listener;
    }

    /**
     * The surface is kept so that open() can attach it to a player created later, and it is
     * applied at once to the current player.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Opens the file path or URL and prepares it; playback starts when it is prepared.
     */
    public void open(Context context, String path) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores callbacks from a player that a later open() has already replaced in
                // mediaPlayer.
                if (mp != mediaPlayer) return;
                // The state must be PREPARED before start() runs, because start() accepts only
                // PREPARED, PAUSED or COMPLETED. The pending seek is applied first, so playback
                // begins at that position.
                state = STATE_PREPARED;
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                state = STATE_COMPLETED;
                // Stops the "Playing" ticks, because the tick runnable checks the state only when
                // it runs.
                handler.removeCallbacks(tick);
                notifyState("Completed");
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) return true;
                state = STATE_ERROR;
                handler.removeCallbacks(tick);
                notifyState("Errored");
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
                // Zero or negative sizes and a missing listener are dropped. The sizes themselves
                // are reported through the main-thread handler.
                if (listener == null || width <= 0 || height <= 0) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onVideoSizeChanged(width, height);
                    }
                });
            }
        });
        try {
            if (path.contains("://")) {
                mediaPlayer.setDataSource(context, Uri.parse(path));
            } else {
                mediaPlayer.setDataSource(path);
            }
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // PREPARING is set before prepareAsync, so start, pause and seek calls made during
            // preparation are recorded. The "PrepareStart" report therefore carries duration 0 and
            // a position of pendingSeek or 0.
            state = STATE_PREPARING;
            notifyState("PrepareStart");
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure in setDataSource or setSurface leaves the state at ERROR, so later start,
            // seek and stop calls do nothing.
            Logger2.e("PlaybackState", "open " + path + ": " + e);
            state = STATE_ERROR;
            notifyState("Errored");
        }
    }

    /**
     * Starts a prepared or completed video, resumes a paused one; while preparing, it starts once
     * prepared.
     */
    public void start() {
        if (mediaPlayer == null) return;
        // Preparation is still running: only the wish to play is recorded, and onPrepared acts on
        // it.
        if (state == STATE_PREPARING) {
            startWhenPrepared = true;
            return;
        }
        // IDLE, ERROR, STOPPED and PLAYING are ignored, so a stopped video plays again only after
        // a new open().
        if (state != STATE_PREPARED && state != STATE_PAUSED && state != STATE_COMPLETED) return;
        // Read before the state is overwritten. Coming from PAUSED reports "Resumed"; coming from
        // PREPARED or COMPLETED reports "Started".
        boolean resumed = state == STATE_PAUSED;
        mediaPlayer.start();
        state = STATE_PLAYING;
        // A speed set while not playing is applied here.
        applySpeed();
        notifyState(resumed ? "Resumed" : "Started");
        // Removing first means that repeated start calls never run two tick loops at once.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_INTERVAL);
    }

    public void pause() {
        if (mediaPlayer == null) return;
        // During preparation nothing is paused; only the automatic start is cancelled.
        if (state == STATE_PREPARING) {
            startWhenPrepared = false;
            return;
        }
        if (state != STATE_PLAYING) return;
        mediaPlayer.pause();
        state = STATE_PAUSED;
        handler.removeCallbacks(tick);
        notifyState("Paused");
    }

    public void stop() {
        if (mediaPlayer == null) return;
        handler.removeCallbacks(tick);
        // In IDLE, PREPARING, ERROR or STOPPED only the ticks are cancelled, and no "Stoped" event
        // is sent.
        if (state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.stop();
            state = STATE_STOPPED;
            notifyState("Stoped");
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = STATE_IDLE;
        // With the listener cleared, any notifyState runnable that is still queued finds null and
        // drops its message.
        listener = null;
    }

    /**
     * While preparing, the position is kept and taken once prepared.
     */
    public void seekTo(int ms) {
        if (mediaPlayer == null) return;
        // While preparing, a later call overwrites an earlier one: seekTo(3000) and then
        // seekTo(8000) leave 8000. In IDLE, ERROR or STOPPED the seek is dropped.
        if (state == STATE_PREPARING) {
            pendingSeek = ms;
        } else if (isPrepared()) {
            mediaPlayer.seekTo(ms);
        }
    }

    /**
     * Taken now while playing, else at the next start (API 23 and later).
     */
    public void setSpeed(float speed) {
        // Always stored, so the next start() applies it even when it cannot take effect now.
        this.speed = speed;
        if (state == STATE_PLAYING) {
            applySpeed();
        }
    }

    public void applySpeed() {
        // PlaybackParams exists only from API 23. Below that, the speed stays stored but playback
        // runs at normal speed.
        if (Build.VERSION.SDK_INT < 23 || mediaPlayer == null) return;
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (RuntimeException e) {
            // A speed the player rejects is logged, and playback goes on at its previous speed.
            Logger2.e("PlaybackState", "speed " + speed + ": " + e);
        }
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /**
     * Prepared and not stopped: position and duration can be read.
     */
    public boolean isPrepared() {
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    public int getDuration() {
        return mediaPlayer != null && isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public int getPosition() {
        if (mediaPlayer == null) return 0;
        // While preparing, a pending seekTo(5000) reports 5000; with no seek pending, max(-1, 0)
        // gives 0.
        if (state == STATE_PREPARING) return Math.max(pendingSeek, 0);
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Builds a message such as {"type":"Paused","duration":60000,"position":12500} on the calling
     * thread. On the main thread it is delivered at once; from any other thread it is posted to
     * the main handler.
     */
    public void notifyState(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("duration", getDuration());
            json.put("position", getPosition());
        } catch (JSONException ignored) {
        }
        final String message = json.toString();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) listener.onStateChanged(message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onStateChanged(message);
                }
            });
        }
    }
}
