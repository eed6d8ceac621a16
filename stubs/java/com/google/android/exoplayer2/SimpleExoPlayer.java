// Stand-in for ExoPlayer 2's SimpleExoPlayer: decodes nothing. A prepared source is opened off the
// main thread; one that opens becomes STATE_READY, one that doesn't is reported as a player error.
// While ready and playing, the position moves with the main looper's clock (SystemClock.uptimeMillis)
// until the duration (the source's, else DEFAULT_DURATION_MS) is reached: then STATE_ENDED.
// Listeners are called on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every state change goes through setPlaybackState, which runs or stops the clock; onLoaded drops
 * a load whose source a later prepare replaced.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final long DEFAULT_DURATION_MS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private ExtractorMediaSource source;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private long durationMs;
    private long positionMs;
    private long playingSinceMs = -1;

    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            playingSinceMs = -1;
            positionMs = durationMs;
            setPlaybackState(STATE_ENDED);
        }
    };

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final ExtractorMediaSource mediaSource) {
        stopClock();
        source = mediaSource;
        positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = -1;
                IOException error = null;
                try {
                    duration = mediaSource.load();
                } catch (IOException e) {
                    error = e;
                }
                final long loadedDuration = duration;
                final IOException loadError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(mediaSource, loadedDuration, loadError);
                    }
                });
            }
        }, "SimpleExoPlayer loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onLoaded(ExtractorMediaSource mediaSource, long duration, IOException error) {
        if (released || mediaSource != source)
            return;
        if (error != null) {
            playbackState = STATE_IDLE;
            ExoPlaybackException exception = new ExoPlaybackException(error);
            for (EventListener listener : listeners)
                listener.onPlayerError(exception);
            return;
        }
        // A source without a positive duration plays for a fixed 60000 ms here, where a real
        // player reports the media's own.
        durationMs = duration > 0 ? duration : DEFAULT_DURATION_MS;
        setPlaybackState(STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        this.playWhenReady = playWhenReady;
        setPlaybackState(playbackState);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        stopClock();
        released = true;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs or stops the clock to match the new state, then tells the listeners on the main looper.
     */
    private void setPlaybackState(final int state) {
        if (released)
            return;
        playbackState = state;
        if (state == STATE_READY && playWhenReady) {
            if (playingSinceMs < 0) {
                playingSinceMs = SystemClock.uptimeMillis();
                // Ending comes from this timer, not from the media: after 10000 ms of play and a
                // pause, positionMs is 10000, so resuming a 60000 ms source posts ended 50000 ms
                // later.
                handler.postDelayed(ended, durationMs - positionMs);
            }
        } else {
            stopClock();
        }
        final boolean play = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners)
                    listener.onPlayerStateChanged(play, state);
            }
        });
    }

    private void stopClock() {
        if (playingSinceMs >= 0)
            positionMs += SystemClock.uptimeMillis() - playingSinceMs;
        playingSinceMs = -1;
        handler.removeCallbacks(ended);
    }
}
