/*
 * Checks the child-city home screen's tiles and its server-fed banner. The banner is a ViewPager
 * added to a holder view once its pictures load. It pages by itself on a worker thread, which must
 * end with the screen. The race tile has to go back to the existing home screen, declared
 * single-task, and land on its race tab. A test with no banner pictures on the server checks that
 * the holder stays empty.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChildCityActivityTest extends AppTest {

    /**
     * Clicks a tile and names the activity class that click started.
     */
    private static String opened(ChildCityActivity city, int tile) {
        city.findViewById(tile).performClick();
        return startedBy(city).getComponent().getClassName();
    }

    @Test
    public void theBannerComesFromTheServerAndTheRaceAreaLandsOnTheRaceTab() throws Exception {
        // The home screen is built first and kept, so the race tile can return to this instance.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ChildCityActivity city = open(ChildCityActivity.class);
        ViewGroup holder = (ViewGroup) city.findViewById(R.id.positionOfBannerVp);
        waitFor(() -> holder.getChildCount() == 1 && ((ViewPager) holder.getChildAt(0)).getChildCount() > 0);
        assertEquals(EquitableTaxationActivity.class.getName(), opened(city, R.id.Equitable_Taxation));
        assertEquals(ChildStoresActivity.class.getName(), opened(city, R.id.childStores));
        assertEquals(InjoyActivity.class.getName(), opened(city, R.id.enterName));

        // The manifest declares the home screen single-task, the premise for returning to the kept
        // instance.
        ActivityInfo info = city.getPackageManager().getActivityInfo(new ComponentName(city, MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Home is moved to the background before the tile is tapped, as it would be under this
        // screen.
        home.pause().stop();
        assertEquals(MainActivity.class.getName(), opened(city, R.id.raceArea));
        // The city screen finishes itself as it hands over to home.
        assertTrue(city.isFinishing());
        home.restart().start().resume();
        // On coming back, home's main pager shows page 4, the race tab.
        assertEquals(4, ((ViewPager) home.get().findViewById(R.id.vp_home_mainvp)).getCurrentItem());
    }

    /**
     * Counts live threads named "SUBSTITUTE", the banner's worker; the count before a test is the
     * baseline it must return to.
     */
    private static long workers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("SUBSTITUTE")).count();
    }

    @Test
    public void theBannerKeepsOnlyItsNearPagesAndStopsWithTheScreen() {
        long before = workers();
        ActivityController<ChildCityActivity> screen = Robolectric.buildActivity(ChildCityActivity.class).setup();
        ViewGroup holder = (ViewGroup) screen.get().findViewById(R.id.positionOfBannerVp);
        waitFor(() -> holder.getChildCount() == 1 && ((ViewPager) holder.getChildAt(0)).getChildCount() > 0);
        ViewPager pager = (ViewPager) holder.getChildAt(0);
        // Twenty seconds of main-looper time let the banner page by itself; it has moved at least
        // 4 pages by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        int at = pager.getCurrentItem();
        assertTrue(at >= 4);
        // No more than 3 child pages: the current one and its neighbours are kept, the rest are
        // dropped.
        assertTrue(pager.getChildCount() + " pages", pager.getChildCount() <= 3);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After destroy, another 20 seconds must not move the pager.
        assertEquals(at, pager.getCurrentItem());
        // The worker thread count falls back to its baseline, so destroying the screen ends the
        // thread.
        waitFor(() -> workers() == before);
    }

    @Test
    public void noBannerPicturesLeaveTheBannerEmpty() {
        // With no banner pictures on the server, no pager is added to the holder.
        server.store.t("city_images").clear();
        ChildCityActivity city = open(ChildCityActivity.class);
        settle(500);
        assertEquals(0, ((ViewGroup) city.findViewById(R.id.positionOfBannerVp)).getChildCount());
    }
}
