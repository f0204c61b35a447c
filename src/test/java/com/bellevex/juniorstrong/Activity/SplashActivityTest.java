/*
 * Starts the app from the splash screen and checks where it ends up. startApp expects the splash
 * screen to start MainActivity and waits for a task title from the server. The tests cover a
 * visitor, a login stored across a process restart, and an update offer.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    private MainActivity startApp() {
        SplashActivity splash = open(SplashActivity.class);
        Intent next = startedBy(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, next);
        // Waits for a task title from the server, so the main screen has finished loading.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("在歌声中成长"));
        return main;
    }

    @Test
    public void withoutStoredLoginTheHomeTabShowsTheServersTasks() {
        MainActivity main = startApp();
        main.findViewById(R.id.navigateBtn1).performClick();
        // Without a stored login, the first tab offers a login.
        assertTrue(texts(main.findViewById(R.id.vp_home_mainvp)).contains("点击登录"));
    }

    @Test
    public void aStoredLoginIsCheckedAndReachesTheMineTab() throws Exception {
        login("1");
        // The process restarts after login, so the name shown can only come from the stored login.
        restartProcess();
        MainActivity main = startApp();
        main.findViewById(R.id.navigateBtn1).performClick();
        waitFor(() -> texts(main.findViewById(R.id.vp_home_mainvp)).contains("小明"));
    }

    @Test
    public void aNewerVersionIsOfferedAndCancelGoesOn() {
        // A server version of "2.0" is newer than the app, so the splash screen offers an update
        // before going on.
        server.store.t("version").get(0).set("version", "2.0");
        SplashActivity splash = open(SplashActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling the offer still takes the app on to the main screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(splash).getComponent().getClassName());
    }
}
