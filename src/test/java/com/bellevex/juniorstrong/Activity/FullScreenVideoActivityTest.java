/*
 * Drives the full-screen player as a user would. The activity is opened with a video path, a
 * paused state and a start position in its extras, and the test checks that the VideoView honours
 * them. It then plays, seeks and pauses through the view. Finally it lets the clip run to its end
 * and expects playback stopped at position 0, with replay still possible.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FullScreenVideoActivityTest extends AppTest {

    @Test
    public void aVideoHandedOverPausedPlaysSeeksAndReplaysAsTheUserChooses() {
        // The extras say the video was paused at 3000 ms, so the view must open paused at that
        // point rather than playing from 0.
        FullScreenVideoActivity f = open(FullScreenVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity.class)
                .putExtra("VideoPath", "http://www.app-server.example/uploads/v1.mp4").putExtra("IsPlaying", false)
                .putExtra("VideoPosition", 3000L).putExtra("taskid", "1"));
        VideoView player = f.findViewById(R.id.surface_view);
        settle(100);
        assertFalse(player.isPlaying());
        assertEquals(3000, player.getCurrentPosition());
        // the controller's play button and seek bar
        player.start();
        assertTrue(player.isPlaying());
        // Seeking during playback must not stop it, as the next check confirms; seeking after a
        // pause must leave it paused.
        player.seekTo(5000);
        settle(100);
        assertTrue(player.isPlaying());
        player.pause();
        player.seekTo(2000);
        settle(100);
        assertFalse(player.isPlaying());

        player.start();
        // Idles the main looper for MediaPlayer.DURATION milliseconds so the clip reaches its end
        // before the stopped state and the reset position are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaPlayer.DURATION));
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
        player.start();
        assertTrue(player.isPlaying());
    }
}
