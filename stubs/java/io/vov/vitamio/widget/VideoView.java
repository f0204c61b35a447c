// Stand-in for Vitamio's VideoView: a plain view that keeps the path and drives the stand-in MediaPlayer; no picture.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * A plain View here, not the SurfaceView Vitamio uses, so nothing is ever drawn.
 */
public class VideoView extends View {
    private final MediaPlayer player = new MediaPlayer();
    private MediaController controller;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) { player.setDataSource(path); }
    public void setMediaController(MediaController controller) { this.controller = controller; }
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { player.setOnPreparedListener(l); }
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { player.setOnCompletionListener(l); }
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) { player.setOnSeekCompleteListener(l); }
    /**
     * Dropped: buffering updates never arrive, unlike Vitamio.
     */
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) { }
    public void start() { player.start(); }
    public void pause() { player.pause(); }
    public void seekTo(long msec) { player.seekTo(msec); }
    public boolean isPlaying() { return player.isPlaying(); }
    public long getCurrentPosition() { return player.getCurrentPosition(); }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
            if (controller.getVisibility() == VISIBLE) controller.hide(); else controller.show();
        }
        return true;
    }
}
