/*
 * Robolectric tests of the honor list's paging and refresh for user 1. Honors are inserted into
 * the store, and onLoad and onRefresh are called directly instead of by gestures. The tests check
 * how many rows the adapter holds, the toast that says there are no more honors, and that a
 * failing refresh clears the refreshing state.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class MyRewardActivityTest extends AppTest {

    @Test
    public void loadMoreAppendsTheNextPageUntilThereIsNoMore() {
        login("1");
        // Eleven honors are added to those already stored for user 1; the list reaches 12, with
        // the first page holding 10.
        for (int i = 0; i < 11; i++)
            server.store.insert("honors", Store.Row.of("uid", "1", "honor_name", "奖" + i,
                    "honor_pic", "http://www.app-server.example/uploads/h" + i + ".png", "honor_time", "1740000000"));
        MyRewardActivity a = open(MyRewardActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_fragmentmine_reward);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        a.onLoad();
        waitFor(() -> list.getAdapter().getCount() >= 12);
        // The extra settle and the exact count make sure a late answer does not append the same
        // page twice.
        settle(300);
        assertEquals(12, list.getAdapter().getCount());
        // A further load finds nothing, so it shows the no-more toast and leaves the count at 12.
        a.onLoad();
        waitFor(() -> "没有更多荣誉了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void aRefreshThatFindsNoRewardsOrFailsEmptiesTheListAndSaysSo() {
        login("1");
        for (int i = 0; i < 3; i++)
            server.store.insert("honors", Store.Row.of("uid", "1", "honor_name", "奖" + i, "honor_pic", "", "honor_time", "1740000000"));
        MyRewardActivity a = open(MyRewardActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_fragmentmine_reward);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Emptying the table before a refresh makes the server answer with no honors at all.
        server.store.t("honors").clear();
        a.onRefresh();
        waitFor(() -> "没有更多荣誉了".equals(ShadowToast.getTextOfLatestToast()));
        touch(a, list, -300);
        // After the touch, no row is laid out, so the refresh emptied the list.
        assertEquals(0, list.getChildCount());

        server.stop();
        RefreshLayout refresh = (RefreshLayout) a.findViewById(R.id.rl_fragmentreward_load);
        // The refreshing flag is set by hand so the failed refresh can be seen to clear it.
        refresh.setRefreshing(true);
        // The toasts are reset so that only a toast from the failed refresh ends the wait.
        ShadowToast.reset();
        a.onRefresh();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(refresh.isRefreshing());
    }
}
