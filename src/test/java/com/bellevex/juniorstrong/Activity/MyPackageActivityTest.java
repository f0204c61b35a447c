/*
 * Robolectric tests of the gift package screen for user 1. Packages are inserted with start and
 * due times given as offsets from Store.now(). The tests check the list order, the open and
 * not-yet-started labels, the per-row countdown texts, the empty picture and the gift screens a
 * tap leads to. Countdowns are followed by advancing time with settle, including after the screen
 * is destroyed.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Store;

public class MyPackageActivityTest extends AppTest {

    /**
     * Copies the display size into MainActivity's static fields before each test, so they hold the
     * values MainActivity keeps, as if the screen were reached from it.
     */
    @Before
    public void screenSizeAsMainActivityKeepsIt() {
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        MainActivity.displayWidth = dm.widthPixels;
        MainActivity.displayHeight = dm.heightPixels;
    }

    /**
     * created_at is now + startIn and due_at is now + endIn, so a negative startIn gives a package
     * that has already started, and endIn sets when it ends.
     */
    private void addPackage(String name, long startIn, long endIn) {
        long now = Long.parseLong(Store.now());
        server.store.insert("packages", Store.Row.of("name", name, "ad", name, "pic_url", "", "num", "2",
                "created_at", now + startIn, "due_at", now + endIn, "state", "1"));
    }

    /**
     * getChildAt counts laid-out rows only, so the list must have drawn that row first.
     */
    private static TextView countdown(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.package_daojishi);
    }

    @Test
    public void packagesShowOpenFirstAndAnOpenOneLeadsToItsGifts() {
        login("1");
        addPackage("夏季礼包", 86400, 86400 * 9);
        MyPackageActivity screen = open(MyPackageActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.openning_list);
        // Two rows: the package already in the store plus the one just added, which starts later.
        waitFor(() -> list.getChildCount() == 2);
        String shown = texts(list);
        // The open package 春季礼包 is listed before the not-yet-started 夏季礼包.
        assertTrue(shown, shown.indexOf("春季礼包") < shown.indexOf("夏季礼包"));
        assertTrue(shown, shown.contains("(领取中...)") && shown.contains("(未开始...)"));
        // Row 1 is the not-started package, whose countdown ends in 后领取.
        waitFor(() -> countdown(list, 1).getText().toString().endsWith("后领取"));
        // The not-started row is tapped first; the intent checked next is for package 1 with gift
        // count 3.
        list.performItemClick(list.getChildAt(1), 1, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent gift = startedBy(screen);
        assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("1", gift.getStringExtra("package_id"));
        assertEquals("3", gift.getStringExtra("gift_num"));
        screen.findViewById(R.id.my_gift_record).performClick();
        assertEquals(GiftRecordMsgActivity.class.getName(), startedBy(screen).getComponent().getClassName());
    }

    @Test
    public void oneRowEndingLeavesTheOthersCounting() {
        login("1");
        // Package 1 is due now, so it no longer counts as open.
        server.store.get("packages", "1").set("due_at", Store.now());
        open(MyPackageActivity.class); // a first visit, so that the next one opens in time
        // 短礼包 ends four units after now and 长礼包 much later, so one row reaches 已结束! while the
        // other keeps counting.
        addPackage("短礼包", -60, 4);
        addPackage("长礼包", -60, 86400);
        MyPackageActivity screen = open(MyPackageActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.openning_list);
        waitFor(() -> list.getChildCount() == 2);
        waitFor(() -> countdown(list, 0).getText().toString().equals("已结束!"));
        String before = countdown(list, 1).getText().toString();
        // Advancing 2200 ms must change the remaining row's text, so the ended row's timer has not
        // stopped the others.
        settle(2200);
        assertNotEquals(before, countdown(list, 1).getText().toString());
    }

    @Test
    public void noSentCurrentPackageShowsTheEmptyPicture() {
        login("1");
        // Package 1 is ended and the added package 2 is marked state "0", so no open sent package
        // remains and the empty picture must show instead of the list.
        server.store.get("packages", "1").set("due_at", Store.now());
        addPackage("未发送的礼包", -60, 86400);
        server.store.get("packages", "2").set("state", "0");
        MyPackageActivity screen = open(MyPackageActivity.class);
        waitFor(() -> screen.findViewById(R.id.no_package).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.openning_list).getVisibility());
    }

    @Test
    public void leavingTheScreenStopsItsCountdowns() {
        login("1");
        // The activity is built through a controller so that its lifecycle can be driven down to
        // destroy.
        ActivityController<MyPackageActivity> screen = Robolectric.buildActivity(MyPackageActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.openning_list);
        waitFor(() -> list.getChildCount() == 1 && countdown(list, 0).getText().toString().endsWith("后结束"));
        screen.pause().stop().destroy();
        // A short settle lets any update already due land before the text is sampled; after a
        // further 2200 ms the text must be unchanged.
        settle(200);
        String left = countdown(list, 0).getText().toString();
        settle(2200);
        assertEquals(left, countdown(list, 0).getText().toString());
    }
}
