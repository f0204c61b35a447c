/*
 * Tests the list of gifts the user has taken. Records are inserted straight into the store. The
 * list is then checked for newest-first order, for showing only the user's own rows, for paging on
 * pull-up, and for a refresh that fails while the backend is stopped. The loading state is read
 * from RefreshLayout's private isLoading field by reflection.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;

import java.lang.reflect.Field;

import org.junit.Test;

import server.Store;

public class GiftRecordMsgActivityTest extends AppTest {

    /** Whether the list still waits for the page it asked for when pulled up. */
    private static boolean loading(RefreshLayout refresh) {
        try {
            // Because the field is reached by name, renaming it in RefreshLayout breaks this
            // helper with an AssertionError at run time.
            Field f = RefreshLayout.class.getDeclaredField("isLoading");
            f.setAccessible(true);
            return f.getBoolean(refresh);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theUsersTakenGiftsAreListedNewestFirst() {
        login("1");
        server.store.insert("gift_records", Store.Row.of("uid", "1", "package_id", "1", "gift_id", "1"));
        server.store.insert("gift_records", Store.Row.of("uid", "1", "package_id", "1", "gift_id", "2"));
        // A record of user 2 that must not show. Gift 2's name leads the list as the user's newest
        // row, and the test checks it occurs only once.
        server.store.insert("gift_records", Store.Row.of("uid", "2", "package_id", "1", "gift_id", "2"));
        GiftRecordMsgActivity a = open(GiftRecordMsgActivity.class);
        View list = a.findViewById(R.id.record_msg_list);
        waitFor(() -> texts(list).contains("鲜花"));
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("奖杯\n热度：\n10\n财富：\n10\n领取日期:"));
        assertFalse(shown, shown.indexOf("奖杯") != shown.lastIndexOf("奖杯"));
    }

    @Test
    public void aPageWithNothingMoreEndsTheLoadAndAFailedRefreshSaysSo() {
        login("1");
        for (int i = 0; i < 15; i++) server.store.insert("gift_records", Store.Row.of("uid", "1", "package_id", "1", "gift_id", "1"));
        GiftRecordMsgActivity a = open(GiftRecordMsgActivity.class);
        ListView list = (ListView) a.findViewById(R.id.record_msg_list);
        RefreshLayout refresh = (RefreshLayout) a.findViewById(R.id.refresh_view);
        // All 15 rows arrive on the first load. The first pull-up finds nothing more and must
        // still clear the loading flag.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
        InjoyActivityTest.dragUp(a, list);
        waitFor(() -> !loading(refresh));
        // 又领了一件：再上拉就加载出来
        server.store.insert("gift_records", Store.Row.of("uid", "1", "package_id", "1", "gift_id", "2"));
        InjoyActivityTest.dragUp(a, list);
        waitFor(() -> list.getAdapter().getCount() == 16);

        // With the backend stopped, the refresh fails. The failure toast must appear and the
        // refreshing state must end.
        server.stop();
        refresh.setRefreshing(true);
        a.onRefresh();
        // 列表已清空，ListView 要知道（它按自己记下的条数布局、响应触摸）
        assertEquals(0, list.getCount());
        PayPasswordTest.toast("网络请求失败，请查看你的网络连接！");
        assertFalse(refresh.isRefreshing());
    }
}
