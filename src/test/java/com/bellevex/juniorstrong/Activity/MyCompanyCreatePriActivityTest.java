/*
 * Robolectric tests for company 1's gift packages: creating one, with the checks on name, picture
 * and dates, listing created ones, filling one with gifts from the company's stock, sending it,
 * and showing what users took. Helpers open screens with cid "1" and pick dates through the real
 * DatePickerDialog. Other helpers feed a PNG as the chosen picture, seed a package row and read
 * per-gift counts back from package_gifts. Totals and stock numbers are checked both on screen and
 * in company_gifts after sending.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.Store.Row;

public class MyCompanyCreatePriActivityTest extends AppTest {

    /**
     * Every screen here gets the "cid" extra "1", the company whose packages and gifts the tests
     * seed.
     */
    private static Intent company(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("cid", "1");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the date field, then sets the latest dialog to today plus daysFromToday using
     * Calendar.add, so month and year roll over correctly. It then presses OK and waits until the
     * dialog is gone, so the next date call finds its own dialog.
     */
    private static void date(Activity a, int field, int daysFromToday) {
        a.findViewById(field).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * The create screen must start ActivityPick. Its answer is faked by returning RESULT_OK with
     * the Uri of a 60x40 PNG straight to the create screen, so the picker itself never runs.
     */
    private static void picture(MyCompanyCreatePriActivity c) throws Exception {
        c.findViewById(R.id.setImgArea).performClick();
        Intent pick = startedBy(c);
        assertEquals(ActivityPick.class.getName(), pick.getComponent().getClassName());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri photo = Uri.parse("content://media/external/images/media/8");
        shadowOf(c.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Seeds a package whose due_at lies 86400 * 30 = 2,592,000 seconds, 30 days, after now, with
     * num "3" and the given state. The returned row is the store's own, so state changes the
     * server makes later show through it.
     */
    private Row sentPackage(String state) {
        return server.store.insert("packages", Row.of("cid", "1", "name", "乐动夏日礼包", "ad", "夏天来领礼物", "pub", "乐动体育",
                "pic_url", "", "created_at", Store.now(), "due_at", Long.parseLong(Store.now()) + 86400 * 30, "num", "3", "state", state));
    }

    /**
     * Opens the add-gift screen for this package and waits until the gift "奖杯" is listed.
     */
    private MyCompanyAddGiftToPriceActivity addGifts(Row p) {
        MyCompanyAddGiftToPriceActivity a = open(MyCompanyAddGiftToPriceActivity.class,
                company(MyCompanyAddGiftToPriceActivity.class).putExtra("package_id", p.s("id")));
        ListView lv = a.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && texts(lv).contains("奖杯"));
        return a;
    }

    /**
     * getChildAt counts attached views, so once the list scrolls, index i is no longer adapter
     * position i.
     */
    private static View row(MyCompanyAddGiftToPriceActivity a, int i) {
        return ((ListView) a.findViewById(R.id.lv)).getChildAt(i);
    }

    /**
     * Gives the num of the first package_gifts row for this gift in the package, or 0 if it holds
     * none.
     */
    private int inPackage(Row p, String gift) {
        for (Row r : server.store.where("package_gifts", "package_id", p.s("id"))) if (r.s("gift_id").equals(gift)) return r.i("num");
        return 0;
    }

    @Test
    public void aPackageIsCreatedWithItsPictureAndListed() throws Exception {
        login("31");
        MyCompanyCreatePriActivity c = open(MyCompanyCreatePriActivity.class, company(MyCompanyCreatePriActivity.class));
        ((EditText) c.findViewById(R.id.et1)).setText("乐动夏日礼包");
        ((EditText) c.findViewById(R.id.et2)).setText("夏天来领礼物");
        ((EditText) c.findViewById(R.id.et3)).setText("乐动体育");
        // One tap on addNumBt makes the stored num "2".
        c.findViewById(R.id.addNumBt).performClick();
        date(c, R.id.startTimeTv, 0);
        date(c, R.id.endTimeTv, 30);
        picture(c);
        assertEquals(View.VISIBLE, c.findViewById(R.id.haveSetImgArea).getVisibility());
        c.findViewById(R.id.btn_title_right).performClick();
        Intent created = startedBy(c);
        assertEquals("礼包创建成功", ShadowToast.getTextOfLatestToast());
        Row p = server.store.first("packages", "name", "乐动夏日礼包");
        // The new package belongs to company 1 with state "0", and carries the typed ad and
        // publisher.
        assertEquals("1|0|2|夏天来领礼物|乐动体育", String.join("|", p.s("cid"), p.s("state"), p.s("num"), p.s("ad"), p.s("pub")));
        // Dates today and today + 30 give exactly 2,592,000 seconds between created_at and due_at,
        // so both are stored at the same time of day.
        assertEquals(86400L * 30, Long.parseLong(p.s("due_at")) - Long.parseLong(p.s("created_at")));
        // pic_url is the UPLOADS prefix plus a key into the uploads map, and the bytes under that
        // key must be non-empty.
        assertTrue(server.store.uploads.get(p.s("pic_url").substring(Store.UPLOADS.length())).length > 0);

        MyCompanyCreatedPriActivity list = open(MyCompanyCreatedPriActivity.class, created);
        ListView lv = list.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && texts(lv).startsWith("乐动夏日礼包\n"));
        // Tapping the first created package opens the add-gift screen for that package's id.
        lv.performItemClick(null, 0, 0);
        Intent add = startedBy(list);
        assertEquals(MyCompanyAddGiftToPriceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(p.s("id"), add.getStringExtra("package_id"));
    }

    @Test
    public void aPackageNeedsANameAPictureAndAnEndAfterItsStart() throws Exception {
        login("31");
        MyCompanyCreatePriActivity c = open(MyCompanyCreatePriActivity.class, company(MyCompanyCreatePriActivity.class));
        c.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> "请输入礼包名称".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) c.findViewById(R.id.et1)).setText("乐动夏日礼包");
        c.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> "请添加礼包图片".equals(ShadowToast.getTextOfLatestToast()));
        picture(c);
        c.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> "请选择礼包开始和结束时间".equals(ShadowToast.getTextOfLatestToast()));
        // Start 5 days ahead and end 1 day ahead break the last rule, so no package is stored.
        date(c, R.id.startTimeTv, 5);
        date(c, R.id.endTimeTv, 1);
        c.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> "结束时间要晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.first("packages", "name", "乐动夏日礼包"));
    }

    @Test
    public void chosenGiftsGoIntoThePackageWhichIsThenSentToUsers() {
        Row p = sentPackage("0");
        login("31");
        MyCompanyAddGiftToPriceActivity a = addGifts(p);
        ((EditText) row(a, 0).findViewById(R.id.buyNumTv)).setText("99");
        // Typing 99 is cut to 20, the first gift's whole stock, which leaves its shown stock at 0.
        assertEquals("20", text(row(a, 0), R.id.buyNumTv));
        assertEquals("0", text(row(a, 0), R.id.storeNum));
        row(a, 0).findViewById(R.id.cutBuyNum).performClick();
        row(a, 1).findViewById(R.id.addBuyNum).performClick();
        assertEquals("29|29|20", text(a.getWindow().getDecorView(), R.id.wealthNumTv) + "|" + text(a.getWindow().getDecorView(), R.id.heatNumTv)
                + "|" + text(a.getWindow().getDecorView(), R.id.botBuyNumTv));
        a.findViewById(R.id.addPriBtn).performClick();
        waitFor(a::isFinishing);
        assertEquals("礼包发送成功！", ShadowToast.getTextOfLatestToast());
        // Sending sets the package's state to "1".
        assertEquals("1", p.s("state"));
        assertEquals(19, inPackage(p, "1"));
        assertEquals(1, inPackage(p, "2"));
        // Stock falls by what was sent: 20 - 19 = 1 and 5 - 1 = 4.
        assertEquals("1|4", server.store.get("company_gifts", "1").s("num") + "|" + server.store.get("company_gifts", "2").s("num"));

        login("1");
        // The static display sizes in MainActivity are filled from the display metrics before
        // MyPackageActivity is opened.
        MainActivity.displayWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        MainActivity.displayHeight = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        MyPackageActivity users = open(MyPackageActivity.class);
        ListView packages = users.findViewById(R.id.openning_list);
        waitFor(() -> texts(packages).contains("乐动夏日礼包"));
    }

    @Test
    public void aRefusedGiftIsNotSentAgainOnTheNextTap() {
        Row p = sentPackage("0");
        login("31");
        MyCompanyAddGiftToPriceActivity a = addGifts(p);
        row(a, 0).findViewById(R.id.addBuyNum).performClick();
        row(a, 1).findViewById(R.id.addBuyNum).performClick();
        row(a, 1).findViewById(R.id.addBuyNum).performClick();
        server.store.get("company_gifts", "2").set("num", "1");
        a.findViewById(R.id.addPriBtn).performClick();
        waitFor(() -> inPackage(p, "1") == 1);
        waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        // Extra time passes so any late finish would already have happened before the checks.
        settle(500);
        assertFalse(a.isFinishing());
        assertEquals("0", p.s("state"));

        // Now gift 1 is at 0 and gift 2 at 1; this send succeeds, and gift 1 still holds its
        // single earlier unit.
        row(a, 0).findViewById(R.id.cutBuyNum).performClick();
        row(a, 1).findViewById(R.id.cutBuyNum).performClick();
        a.findViewById(R.id.addPriBtn).performClick();
        waitFor(a::isFinishing);
        assertEquals("1", p.s("state"));
        assertEquals(1, inPackage(p, "1"));
        assertEquals(1, inPackage(p, "2"));
    }

    @Test
    public void giftsChosenOutOfSightAreAddedAndEachRowShowsItsOwnGiftsCount() {
        Row p = sentPackage("0");
        for (int stock : new int[]{3, 4, 6, 7, 8, 9, 11, 12})
            server.store.insert("company_gifts", Row.of("uid", "31", "gid", "2", "num", stock));
        login("31");
        MyCompanyAddGiftToPriceActivity a = addGifts(p);
        ListView lv = a.findViewById(R.id.lv);
        row(a, 0).findViewById(R.id.addBuyNum).performClick();
        // the list is scrolled row by row, as a finger does, so rows that leave the top come back at the bottom
        for (int i = 0; i < 10 && lv.getLastVisiblePosition() < 9; i++) lv.scrollListBy(lv.getChildAt(0).getHeight());
        // The first row must have scrolled out, so the visible rows include reused views.
        assertTrue(lv.getFirstVisiblePosition() > 0);
        View last = lv.getChildAt(lv.getChildCount() - 1);
        ((EditText) last.findViewById(R.id.buyNumTv)).setText("99");
        // 99 is cut to 12, the last row's stock.
        assertEquals("12|0", text(last, R.id.buyNumTv) + "|" + text(last, R.id.storeNum));
        // No other attached row may show a chosen count, including a view reused from the first
        // row.
        for (int i = 0; i < lv.getChildCount() - 1; i++) assertEquals("0", text(row(a, i), R.id.buyNumTv));
        View screen = a.getWindow().getDecorView();
        // 1 + 12 = 13 items, worth 1 * 1 + 12 * 10 = 121.
        assertEquals("13|121", text(screen, R.id.botBuyNumTv) + "|" + text(screen, R.id.wealthNumTv));
        a.findViewById(R.id.addPriBtn).performClick();
        waitFor(a::isFinishing);
        StringBuilder stock = new StringBuilder();
        for (Row r : server.store.where("company_gifts", "uid", "31")) stock.append(r.s("num")).append(' ');
        // Only the first and last rows change: 20 - 1 = 19 and 12 - 12 = 0.
        assertEquals("19 5 3 4 6 7 8 9 11 0 ", stock.toString());
    }

    @Test
    public void aLostConnectionWhileAddingGiftsIsTold() {
        Row p = sentPackage("0");
        login("31");
        MyCompanyAddGiftToPriceActivity a = addGifts(p);
        row(a, 0).findViewById(R.id.addBuyNum).performClick();
        server.stop();
        a.findViewById(R.id.addPriBtn).performClick();
        waitFor(() -> "连接超时，请检查你的网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void thePackageListShownAgainIsEmptiedUntilItsNewAnswer() {
        sentPackage("1");
        login("31");
        ActivityController<MyCompanyCreatedPriActivity> c =
                Robolectric.buildActivity(MyCompanyCreatedPriActivity.class, company(MyCompanyCreatedPriActivity.class)).setup();
        ListView lv = c.get().findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && texts(lv).startsWith("乐动夏日礼包\n"));
        View row = lv.getChildAt(0);
        server.stop();
        c.pause().stop().restart().resume();
        touch(c.get(), row, 0);
        assertEquals(0, lv.getChildCount());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void aSentPackageShowsWhatUsersTookAndItsResult() {
        Row p = sentPackage("1");
        // The package's gifts are added directly to the table's list: gift 1 three times and gift
        // 2 once.
        server.store.t("package_gifts").add(Row.of("package_id", p.s("id"), "gift_id", "1", "num", "3"));
        server.store.t("package_gifts").add(Row.of("package_id", p.s("id"), "gift_id", "2", "num", "1"));
        // Users 1 and 2 each take gift 1, giving two package users and two gift records.
        for (String uid : new String[]{"1", "2"}) {
            server.store.insert("gift_records", Row.of("uid", uid, "package_id", p.s("id"), "gift_id", "1"));
            server.store.insert("package_users", Row.of("package_id", p.s("id"), "uid", uid));
        }
        login("31");
        MyCompanyCreatedPriActivity list = open(MyCompanyCreatedPriActivity.class, company(MyCompanyCreatedPriActivity.class));
        ListView lv = list.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && texts(lv).startsWith("乐动夏日礼包\n"));
        lv.performItemClick(null, 0, 0);
        MyCompanyShowPriInfoActivity info = open(MyCompanyShowPriInfoActivity.class, startedBy(list));
        View screen = info.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tv16).equals("乐动夏日礼包"));
        assertEquals("1|2/6|2/15", text(screen, R.id.tv11) + "|" + text(screen, R.id.tv14) + "|" + text(screen, R.id.tv15));
        info.findViewById(R.id.btn_title_right).performClick();
        // The title-bar button reports 2 users and 2 gifts, one per gift record.
        waitFor(() -> "2位用户领取了2件礼物".equals(ShadowToast.getTextOfLatestToast()));
    }
}
