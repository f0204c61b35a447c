package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;

import server.Store;

public class GiftRecordMsgActivityTest extends AppTest {

    @Test
    public void theUsersTakenGiftsAreListedNewestFirst() {
        login("1");
        server.store.insert("gift_records", Store.Row.of("uid", "1", "package_id", "1", "gift_id", "1"));
        server.store.insert("gift_records", Store.Row.of("uid", "1", "package_id", "1", "gift_id", "2"));
        server.store.insert("gift_records", Store.Row.of("uid", "2", "package_id", "1", "gift_id", "2"));
        GiftRecordMsgActivity a = open(GiftRecordMsgActivity.class);
        View list = a.findViewById(R.id.record_msg_list);
        waitFor(() -> texts(list).contains("鲜花"));
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("奖杯\n热度：\n10\n财富：\n10\n领取日期:"));
        assertFalse(shown, shown.indexOf("奖杯") != shown.lastIndexOf("奖杯"));
    }
}
