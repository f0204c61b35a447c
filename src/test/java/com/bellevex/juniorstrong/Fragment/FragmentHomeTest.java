/*
 * Checks the home tab of MainActivity: the task list, the tiles and bands that start other
 * screens, the banner pager filled by the backend, and the banner's timer. home() opens
 * MainActivity and waits until a seed task title is listed, so each test begins after the first
 * backend answer. opens() takes the next started intent and checks its target class. Each click's
 * intent is therefore consumed before the next click is made. Whether a tile leads to its screen
 * or to login depends on the user that login() stored before the activity opened.
 */
package com.bellevex.juniorstrong.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bellevex.juniorstrong.Activity.ActivityLogin;
import com.bellevex.juniorstrong.Activity.BandCitySelectActivity;
import com.bellevex.juniorstrong.Activity.CampusStyleActivity;
import com.bellevex.juniorstrong.Activity.ChannelActivity;
import com.bellevex.juniorstrong.Activity.ChildCityActivity;
import com.bellevex.juniorstrong.Activity.EntranceForFirmActivity;
import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.Activity.NextToApplyActivity;
import com.bellevex.juniorstrong.Activity.TaskCenterActivity;
import com.bellevex.juniorstrong.Activity.TaskDetailActivity;
import com.bellevex.juniorstrong.Activity.TaskSortActivity;
import com.bellevex.juniorstrong.Activity.WalletActivity;
import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FragmentHomeTest extends AppTest {

    private MainActivity home() {
        MainActivity main = open(MainActivity.class);
        waitFor(() -> texts(main.findViewById(R.id.lv_fragmenthome_tasklist)).contains("在歌声中成长"));
        return main;
    }

    /**
     * startedBy removes the intent it returns from the queue, and it fails after its 30 second
     * wait if none comes. Each click must therefore be matched by exactly one call.
     */
    private static Intent opens(Activity from, Class<?> type) {
        Intent next = startedBy(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theTasksAreListedAndEachTileAndBandOpensItsScreen() {
        MainActivity main = home();
        ListView list = (ListView) main.findViewById(R.id.lv_fragmenthome_tasklist);
        // texts() joins every text with a newline, so this checks the title followed by the row's
        // next two texts, in that order.
        assertTrue(texts(list).contains("在歌声中成长\n张老师\n1\n"));
        View row = withText(list, "在歌声中成长");
        // performItemClick needs the row's position, which is taken from the row view found by its
        // title; that row is task 11.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals("11", opens(main, TaskDetailActivity.class).getStringExtra("taskid"));

        // All tiles are clicked on the same activity; the extras checked are what each target
        // screen receives, such as class 14 and its title for this tile.
        main.findViewById(R.id.ll_home_dance).performClick();
        Intent sort = opens(main, TaskSortActivity.class);
        assertEquals("14", sort.getStringExtra("classid"));
        assertEquals("舞蹈", sort.getStringExtra("title"));
        main.findViewById(R.id.ll_home_cityband).performClick();
        assertEquals("city", opens(main, BandCitySelectActivity.class).getStringExtra("band"));
        main.findViewById(R.id.ll_home_tempband).performClick();
        opens(main, CampusStyleActivity.class);
        main.findViewById(R.id.ll_home_chinaband).performClick();
        assertEquals("chinarank", opens(main, EntranceForFirmActivity.class).getStringExtra("band"));
        main.findViewById(R.id.ll_home_strongband).performClick();
        opens(main, ChildCityActivity.class);
        // With no user logged in, this button shows a toast and starts the login screen instead of
        // its own.
        main.findViewById(R.id.ll_itembutton_border).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        opens(main, ActivityLogin.class);
    }

    @Test
    public void theBannerShowsTheServersPicturesAndEachOpensItsPlace() throws Exception {
        MainActivity main = home();
        ViewGroup holder = (ViewGroup) main.findViewById(R.id.positionOfBannerVp);
        // The banner pager is built after the backend answers and added as the holder's only
        // child, so the test waits for that child.
        waitFor(() -> holder.getChildCount() == 1);
        ViewPager banner = (ViewPager) holder.getChildAt(0);
        banner.getChildAt(0).performClick();
        opens(main, ChannelActivity.class);
        // This picture starts no screen; it switches the main pager to page 4.
        banner.getChildAt(1).performClick();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.vp_home_mainvp)).getCurrentItem());
        // Passing false sets the page at once, so no looper time is needed before the next click.
        banner.setCurrentItem(2, false);
        // the pager keeps pages 1 to 3 around page 2
        banner.getChildAt(1).performClick();
        // The apply screen receives id 5, and its WebView must load a page that answers 200 and
        // contains the event title.
        Intent apply = opens(main, NextToApplyActivity.class);
        assertEquals("5", apply.getStringExtra("id"));
        NextToApplyActivity n = open(NextToApplyActivity.class, apply);
        assertTrue(page((WebView) n.findViewById(R.id.Toweb)).contains("亲子运动会"));
    }

    @Test
    public void theBannerKeepsOnlyThePagesBesideTheShownOneAndStopsWithTheScreen() {
        // A controller is kept, unlike with open(), so the same activity can later be paused,
        // stopped and destroyed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup holder = (ViewGroup) controller.get().findViewById(R.id.positionOfBannerVp);
        waitFor(() -> holder.getChildCount() == 1);
        ViewPager banner = (ViewPager) holder.getChildAt(0);
        // a page every 4 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(banner.getCurrentItem() >= 9);
        // However far the pager has turned, it may hold at most three pages as children.
        assertTrue(banner.getChildCount() <= 3);
        // After destroy, twenty more seconds of looper time must leave the page unchanged, so the
        // timer stops with the screen.
        controller.pause().stop().destroy();
        int shown = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void aLoggedInUserGetsTheTaskCenterAndTheWallet() {
        // The user is stored before MainActivity is created, so the home tab sees the login from
        // its start.
        login("1");
        MainActivity main = home();
        main.findViewById(R.id.ll_itembutton_border).performClick();
        opens(main, TaskCenterActivity.class);
        main.findViewById(R.id.ll_home_strongband).performClick();
        // Logged in, the same tile that opened ChildCityActivity now opens the wallet, with a
        // title extra that begins with two spaces.
        assertEquals("  童乐城", opens(main, WalletActivity.class).getStringExtra("TITLE_NAME"));
    }
}
