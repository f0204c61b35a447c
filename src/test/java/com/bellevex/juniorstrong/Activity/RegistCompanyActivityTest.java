/*
 * Drives the company registration, company list and company detail screens against the test
 * server's store, and checks the toasts, started intents and stored rows that result. The submit
 * helper fills the three registration fields and presses the title-bar button. The crop helper
 * walks a logo change through two results: the picker answers with an image URI, then the crop
 * answers after the test itself writes the bytes to the file the crop intent named. The tests run
 * as user "31", who already owns company "1" in the store. A newly registered company is stored
 * with state "0", and the list shows it after that existing company.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.Store.Row;

public class RegistCompanyActivityTest extends AppTest {

    /**
     * Fills the name, contact and phone fields and presses submit without waiting, so each caller
     * then waits for the toast or the started intent it expects.
     */
    private static void submit(RegistCompanyActivity r, String name, String contact, String phone) {
        ((EditText) r.findViewById(R.id.et1)).setText(name);
        ((EditText) r.findViewById(R.id.et2)).setText(contact);
        ((EditText) r.findViewById(R.id.et3)).setText(phone);
        r.findViewById(R.id.btn_title_right).performClick();
    }

    /** The logo is tapped and a picture picked; the crop app it starts writes these bytes and answers. */
    private static void crop(MyCompanyDetailActivity detail, byte[] output) throws Exception {
        detail.findViewById(R.id.iv_idcard_image).performClick();
        Intent pick = startedBy(detail);
        assertEquals(ActivityPick.class.getName(), pick.getComponent().getClassName());
        // The picked image comes back as a content URI, and the detail screen must answer it by
        // starting the crop intent read on the next line.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = startedBy(detail);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent's "output" extra names the file the detail screen reads afterwards, so
        // the test creates its parent folders and writes the bytes there in place of a crop app.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        cropped.getParentFile().mkdirs();
        Files.write(cropped.toPath(), output);
        // The result carries no data, so the screen has to take the picture from the output file
        // and not from the intent.
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void aRegisteredCompanyWaitsForReviewAndAnApprovedOneOpensWithItsNewLogo() throws Exception {
        login("31");
        EntranceForFirmActivity firms = open(EntranceForFirmActivity.class);
        firms.findViewById(R.id.btn_title_right).performClick();
        RegistCompanyActivity reg = open(RegistCompanyActivity.class, startedBy(firms));
        submit(reg, "乐动体操", "赵老师", "13800000032");
        Intent mine = startedBy(reg);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // The new row is stored at once for the logged-in user, with state "0".
        Row c = server.store.first("companies", "name", "乐动体操");
        assertEquals("31", c.s("uid"));
        assertEquals("0", c.s("state"));

        MyCompanyActivity my = open(MyCompanyActivity.class, mine);
        ListView lv = my.findViewById(R.id.lv);
        // Row 0 is the company the user already had and row 1 is the new one.
        waitFor(() -> lv.getAdapter() != null && texts(lv).equals("乐动体育\n乐动体操\n"));
        // Tapping the unreviewed company only shows a toast; tapping row 0, which is reviewed,
        // opens its detail screen.
        lv.performItemClick(null, 1, 1);
        assertEquals("此公司审核中 请耐心等待", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 0, 0);
        MyCompanyDetailActivity detail = open(MyCompanyDetailActivity.class, startedBy(my));
        waitFor(() -> ((TextView) detail.findViewById(R.id.comNameTv)).getText().toString().equals("乐动体育"));

        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A blank 100 by 100 JPEG written by ImageIO gives the upload a picture that can really be
        // decoded.
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        crop(detail, jpg.toByteArray());
        Row co = server.store.get("companies", "1");
        // The upload finishes in the background, so the test waits until the logo no longer ends
        // in co1.png.
        waitFor(() -> !co.s("logo").endsWith("co1.png"));
        assertTrue(co.s("logo").startsWith(Store.UPLOADS));
        // The detail screen returns RESULT_OK after a logo change; the last test feeds that result
        // back to the list.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void registeringNeedsALoginEveryFieldAndANewName() {
        // Without a login, the title button refuses with a toast and opens the login screen.
        EntranceForFirmActivity firms = open(EntranceForFirmActivity.class);
        firms.findViewById(R.id.btn_title_right).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), startedBy(firms).getComponent().getClassName());

        login("31");
        RegistCompanyActivity reg = open(RegistCompanyActivity.class);
        // An empty contact is refused before any company is stored.
        submit(reg, "乐动体操", "", "13800000032");
        waitFor(() -> "请填写公司名称、联系人和联系电话".equals(ShadowToast.getTextOfLatestToast()));
        // This name already belongs to a stored company, so the store keeps its two rows and no
        // screen is started.
        submit(reg, "童心文具", "赵老师", "13800000032");
        waitFor(() -> "该公司已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store.t("companies").size());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, which finds no picture in the crop's file
    public void aCropThatGivesNoPictureLeavesTheLogoAndSaysSo() throws Exception {
        login("31");
        MyCompanyDetailActivity detail = open(MyCompanyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCompanyDetailActivity.class).putExtra("cid", "1"));
        // These bytes hold no image, so the upload fails with a toast and the stored logo keeps
        // its old address.
        crop(detail, "not a picture".getBytes());
        assertEquals("上传失败请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.app-server.example/uploads/co1.png", server.store.get("companies", "1").s("logo"));
    }

    @Test
    public void theCompanyListIsEmptiedWhenAChangedCompanyComesBack() {
        login("31");
        MyCompanyActivity my = open(MyCompanyActivity.class);
        ListView lv = my.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null && texts(lv).equals("乐动体育\n"));
        // The row view is kept so that it can be tapped again once the list has reloaded.
        View row = lv.getChildAt(0);
        lv.performItemClick(row, 0, 0);
        Intent detail = startedBy(my);
        // The server is stopped before the detail result arrives, so the reload that the result
        // starts has to fail.
        server.stop();
        shadowOf(my).receiveResult(detail, Activity.RESULT_OK, null);
        // After the failed reload the list has no rows, and tapping the old row view starts
        // nothing.
        touch(my, row, 0);
        assertEquals(0, lv.getChildCount());
        assertNull(shadowOf(my).getNextStartedActivity());
    }
}
