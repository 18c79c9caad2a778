// Stand-in for ExoPlayer 2's SimpleExoPlayer: a plain player with no decoder or renderer. It walks
// through the states on the main looper: prepare() reports BUFFERING, then READY; while READY and
// playWhenReady, its fixed duration elapses and it reports ENDED (or starts over when repeating).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    /** Every media lasts this long: nothing is decoded here. */
    static final long DURATION_MS = 5_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final Runnable end = this::onEnd;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private long positionMs;
    private long playingSince = -1;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        positionMs = 0;
        handler.post(() -> setState(STATE_BUFFERING));
        handler.post(() -> setState(STATE_READY));
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        pauseClock();
        this.playWhenReady = playWhenReady;
        startClock();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public long getDuration() {
        return DURATION_MS;
    }

    @Override
    public void seekTo(long positionMs) {
        pauseClock();
        this.positionMs = Math.max(0, Math.min(positionMs, DURATION_MS));
        startClock();
    }

    @Override
    public void stop() {
        pauseClock();
        handler.removeCallbacksAndMessages(null);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playingSince = -1;
        state = STATE_IDLE;
    }

    private void setState(int newState) {
        if (state == newState) return;
        pauseClock();
        state = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
        startClock();
    }

    /** Schedules the end while the media plays. */
    private void startClock() {
        if (state != STATE_READY || !playWhenReady || playingSince >= 0) return;
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, DURATION_MS - positionMs);
    }

    /** Keeps the position reached and cancels the scheduled end. */
    private void pauseClock() {
        if (playingSince < 0) return;
        positionMs += SystemClock.uptimeMillis() - playingSince;
        playingSince = -1;
        handler.removeCallbacks(end);
    }

    private void onEnd() {
        playingSince = -1;
        positionMs = 0;
        if (repeatMode != REPEAT_MODE_OFF) {
            startClock();
        } else {
            setState(STATE_ENDED);
        }
    }
}
