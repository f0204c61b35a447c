// Stand-in for Vitamio's MediaPlayer: keeps the source and a play clock and tells the listeners on the main looper; no decoding.
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MediaPlayer {
    public interface OnPreparedListener { void onPrepared(MediaPlayer mp); }
    public interface OnCompletionListener { void onCompletion(MediaPlayer mp); }
    public interface OnSeekCompleteListener { void onSeekComplete(MediaPlayer mp); }
    public interface OnBufferingUpdateListener { void onBufferingUpdate(MediaPlayer mp, int percent); }

    /**
     * Every source lasts ten seconds here whatever the file, where Vitamio reports the media's own
     * length.
     */
    public static final long DURATION = 10000;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnSeekCompleteListener onSeekComplete;
    private String path;
    private long position, startedAt = -1;
    private boolean looping, playWhenPrepared, stopped;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = () -> {
        position = DURATION;
        startedAt = -1;
        if (onCompletion != null) onCompletion.onCompletion(this);
    };

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }

    // Plays once prepared unless the prepared listener pauses or stops it. A stopped player plays
    // again only once a source is set (prepared) anew.
    public void setDataSource(String path) {
        stop();
        stopped = false;
        this.path = path;
        position = 0;
        playWhenPrepared = true;
        handler.post(() -> {
            if (onPrepared != null) onPrepared.onPrepared(this);
            if (playWhenPrepared) start();
        });
    }

    public void start() {
        if (path == null || stopped || isPlaying()) return;
        if (position >= DURATION) position = 0;
        startedAt = SystemClock.uptimeMillis();
        if (!looping) handler.postDelayed(completion, DURATION - position);
    }

    public void pause() {
        hold();
        playWhenPrepared = false;
    }

    public void stop() {
        pause();
        stopped = true;
    }

    private void hold() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(completion);
    }

    public void seekTo(long msec) {
        boolean playing = isPlaying();
        hold();
        position = Math.max(0, Math.min(msec, DURATION));
        if (playing) start();
        handler.post(() -> { if (onSeekComplete != null) onSeekComplete.onSeekComplete(this); });
    }

    public boolean isPlaying() { return startedAt >= 0; }

    public long getCurrentPosition() {
        if (startedAt < 0) return position;
        long p = position + SystemClock.uptimeMillis() - startedAt;
        return looping ? p % DURATION : Math.min(p, DURATION);
    }

    /**
     * Fixed at 640 by 360 for any source; Vitamio gives the decoded video's size.
     */
    public int getVideoWidth() { return 640; }
    public int getVideoHeight() { return 360; }
    /**
     * Ignored: the play clock always runs at normal speed, unlike Vitamio.
     */
    public void setPlaybackSpeed(float speed) { }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (looping) handler.removeCallbacks(completion);
        else if (isPlaying()) handler.postDelayed(completion, DURATION - getCurrentPosition());
    }
}
