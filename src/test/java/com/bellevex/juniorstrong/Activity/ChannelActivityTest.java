/*
 * Covers the video channel screen: which video plays first, a tapped row switching playback, and
 * full screen carrying the playing path out and back. It also covers the no-Wifi question shown
 * before playback. `onWifi` fakes a connected Wifi network through Robolectric's connectivity
 * shadow; tests that skip it get the question dialog. `playing` waits until the player is both
 * running and on the given path, so it also checks that a switch happened.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ChannelActivityTest extends AppTest {
    private static final String V1 = "http://www.app-server.example/uploads/v1.mp4";
    private static final String V2 = "http://www.app-server.example/uploads/v2.mp4";

    /**
     * Returns the player only once it plays the given path, so a call after a tap fails if the old
     * video keeps playing.
     */
    private static VideoView playing(ChannelActivity a, String path) {
        VideoView player = a.findViewById(R.id.surface_view);
        waitFor(() -> player.isPlaying() && path.equals(videoPath(player)));
        return player;
    }

    /**
     * Marks Wifi as the active, connected network so playback starts without the mobile-data
     * question.
     */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Clicks the controller's full-screen button and checks that the full-screen player is what it
     * launched.
     */
    private static Intent fullScreen(ChannelActivity a) {
        a.findViewById(R.id.mediacontroller_allscreen).performClick();
        Intent full = startedBy(a);
        assertEquals(FullScreenVideoActivity.class.getName(), full.getComponent().getClassName());
        return full;
    }

    @Test
    public void playsTheListAndFullScreenShowsTheVideoThatPlaysAndBackATappedRowPlays() {
        onWifi();
        // Video 1 gets the higher like count; the test then expects V1 to play on open and row 1
        // to hold V2.
        server.store.get("videos", "1").set("zanhits", 1000);
        server.store.get("videos", "2").set("zanhits", 999);
        ChannelActivity a = open(ChannelActivity.class);
        playing(a, V1);
        ListView list = a.findViewById(R.id.lv_channel);
        assertTrue(texts(list).contains("街舞表演\n周末练习的街舞"));
        list.performItemClick(list.getChildAt(1), 1, 0);
        playing(a, V2);
        Intent full = fullScreen(a);
        assertEquals(V2, full.getStringExtra("VideoPath"));

        FullScreenVideoActivity f = open(FullScreenVideoActivity.class, full);
        // Back from full screen starts a new channel screen, and that screen must resume V2, the
        // video that was playing, not the first of the list.
        f.onBackPressed();
        ChannelActivity back = open(ChannelActivity.class, startedBy(f));
        playing(back, V2);
        ListView backList = back.findViewById(R.id.lv_channel);
        backList.performItemClick(backList.getChildAt(0), 0, 0);
        playing(back, V1);
        assertEquals(V1, fullScreen(back).getStringExtra("VideoPath"));
    }

    /**
     * Waits for the Wifi question to be showing and checks its text before handing it back for a
     * button click.
     */
    private static Dialog asked() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("未连接Wifi"));
        return dialog;
    }

    @Test
    public void withoutWifiItAsksFirstAndLeavingBeforePlayingIsSafe() {
        ActivityController<ChannelActivity> c = Robolectric.buildActivity(ChannelActivity.class).setup();
        Dialog dialog = asked();
        VideoView player = c.get().findViewById(R.id.surface_view);
        assertFalse(player.isPlaying());
        Bundle saved = new Bundle();
        // A full background cycle with state saved runs while the question is still open, before
        // anything has played.
        c.pause().saveInstanceState(saved).stop().restart().resume();
        // A second instance is also restored from that saved state; neither step may throw.
        Robolectric.buildActivity(ChannelActivity.class).setup(saved);

        // Answering the dialog from the first instance afterwards still starts V1.
        withText(dialog.getWindow().getDecorView(), "确定播放").performClick();
        playing(c.get(), V1);
    }

    @Test
    public void withoutWifiARowTappedAfterTheFirstQuestionWasDeclinedPlays() {
        ChannelActivity a = open(ChannelActivity.class);
        // Declining the first question plays nothing; a later row tap must ask again rather than
        // stay silent.
        withText(asked().getWindow().getDecorView(), "取消").performClick();
        ListView list = a.findViewById(R.id.lv_channel);
        waitFor(() -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, 0);
        withText(asked().getWindow().getDecorView(), "确定播放").performClick();
        playing(a, V2);
    }

    @Test
    public void aVideoPausedBeforeLeavingPlaysAgainFromTheController() {
        onWifi();
        ActivityController<ChannelActivity> c = Robolectric.buildActivity(ChannelActivity.class).setup();
        VideoView player = playing(c.get(), V1);
        // Paused by the user before leaving, the video must stay paused after the screen comes
        // back.
        player.pause();
        c.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        // The short settle lets any playback restart scheduled by resume happen before the check.
        settle(100);
        assertFalse(player.isPlaying());
        // the controller's play button
        player.start();
        assertTrue(player.isPlaying());
    }
}
