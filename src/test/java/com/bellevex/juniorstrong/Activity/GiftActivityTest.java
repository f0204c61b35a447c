/*
 * Tests the gift package flow. The main screen's prompt opens the package dialog, whose button
 * starts GiftActivity with the gift count, and tapping a gift must record it and add to the user's
 * wealth and heat. The second test walks one GiftView through refusals in a fixed order: token
 * replaced, package due, all gifts taken. A successful tap follows, showing that no refusal
 * blocked the next tap. Each refusal is set up by editing store rows, which are restored before
 * the next step.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.MyViews.GiftItem;
import com.bellevex.juniorstrong.MyViews.GiftView;
import com.bellevex.juniorstrong.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class GiftActivityTest extends AppTest {

    @Before
    public void mediaPlays() {
        // Robolectric's MediaPlayer plays only sources it has been told about
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Waits until the activity has added a first child to the gift container and returns that
     * child as the GiftView.
     */
    private GiftView opened(GiftActivity gift) {
        ViewGroup contains = (ViewGroup) gift.findViewById(R.id.gift_contains);
        waitFor(() -> contains.getChildCount() > 0);
        return (GiftView) contains.getChildAt(0);
    }

    /**
     * Sends a single ACTION_DOWN at the centre of the first gift item, for example at x 90 for an
     * item at x 40 with width 100. No ACTION_UP follows, so the view has to act on the down event
     * alone.
     */
    private static void tapAGift(GiftView view) {
        GiftItem item = view.getOneGiftItemPsosidion(0);
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                item.x + item.width / 2f, item.y + item.height / 2f, 0));
    }

    @Test
    public void thePackagePopsUpAndOpeningAGiftAddsItsValue() {
        Store.Row u = login("1");
        // Values before the tap, so each gain can be checked as a difference of 10.
        int wealth = u.i("wealth"), heat = u.i("heat");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.prompt_mainactivity).performClick();
        Intent popup = startedBy(main);
        assertEquals(BigPresentDialogActivity.class.getName(), popup.getComponent().getClassName());
        BigPresentDialogActivity big = open(BigPresentDialogActivity.class, popup);
        assertEquals("少年强春季大礼包", ((TextView) big.findViewById(R.id.adver_name)).getText().toString());
        TextView time = (TextView) big.findViewById(R.id.adver_time);
        // The countdown text is filled in later, so the wait ends only once it reads as an end
        // time.
        waitFor(() -> time.getText().toString().endsWith("后结束"));
        big.findViewById(R.id.gift_present).performClick();
        Intent next = startedBy(big);
        assertEquals(GiftActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("gift_num"));

        GiftActivity gift = open(GiftActivity.class, next);
        tapAGift(opened(gift));
        ViewGroup coins = (ViewGroup) gift.findViewById(R.id.layout_coins);
        // Coins appearing mark the server's answer; each stat must then have risen by 10 and
        // exactly one record exist.
        waitFor(() -> coins.getChildCount() > 0);
        assertEquals(wealth + 10, u.i("wealth"));
        assertEquals(heat + 10, u.i("heat"));
        assertEquals(1, server.store.where("gift_records", "uid", "1").size());
    }

    @Test
    public void refusedTapsShowTheReasonAndDoNotBlockTheNextOne() {
        Store.Row u = login("1");
        String token = u.s("token");
        // Two refusals are set up at once. The token refusal shows first, so the due-date refusal
        // appears only after the token is restored.
        u.set("token", "signed-in-elsewhere");
        Store.Row p = server.store.get("packages", "1");
        String due = p.s("due_at");
        // A due time of now makes the package count as ended.
        p.set("due_at", Store.now());
        GiftView view = opened(open(GiftActivity.class, new Intent().putExtra("package_id", "1").putExtra("gift_num", "3")));
        tapAGift(view);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("检测到您的账号已异地登录，是否重新登录？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        u.set("token", token);
        tapAGift(view);
        waitFor(() -> "你所参加的活动已结束".equals(ShadowToast.getTextOfLatestToast()));
        p.set("due_at", due);
        // Setting every package gift's num to 0 makes the package count as fully taken.
        for (Store.Row r : server.store.t("package_gifts")) r.set("num", "0");
        tapAGift(view);
        waitFor(() -> "礼包里的礼物已被领完".equals(ShadowToast.getTextOfLatestToast()));
        // Only gift 1 gets one unit back, so the final tap can only yield gift 1, which the last
        // assertion checks.
        server.store.first("package_gifts", "gift_id", "1").set("num", "1");
        tapAGift(view);
        waitFor(() -> server.store.t("gift_records").size() == 1);
        assertEquals("1", server.store.t("gift_records").get(0).s("gift_id"));
    }
}
