/*
 * Robolectric tests that drive the company editing screens as a logged-in user against the test
 * server's store. Each test opens a company screen with the company id "1" in its intent, fills
 * fields or taps title-bar and popup buttons, and checks the results. The results are toasts, the
 * result that is handed back to the calling screen, and the rows that end up stored. When one
 * screen starts another, the intent it started is reused both to open the next screen and to send
 * that screen's result back to the caller.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store.Row;

public class MyCompanySetInfoActivityTest extends AppTest {

    /**
     * Builds an explicit intent for the given screen type with the "cid" extra set to "1", the
     * company every test here works on, and opens it.
     */
    private static <T extends Activity> T company(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("cid", "1"));
    }

    /**
     * Clicks a button inside the application's latest popup window, so it must run after the tap
     * that shows the popup; otherwise an older window, or none, is searched.
     */
    private static void popup(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void theFilledFieldsAreSavedAndTheDetailShowsThem() {
        login("31");
        MyCompanyDetailActivity detail = company(MyCompanyDetailActivity.class);
        TextView name = detail.findViewById(R.id.comNameTv);
        // The detail has to show the stored name before the edit area is tapped, so the edit
        // screen starts from loaded data.
        waitFor(() -> name.getText().toString().equals("乐动体育"));
        detail.findViewById(R.id.setInfoArea).performClick();
        // The same intent later serves as the request intent when the edit screen's result is
        // delivered back to the detail.
        Intent edit = startedBy(detail);
        MyCompanySetInfoActivity info = open(MyCompanySetInfoActivity.class, edit);
        ((EditText) info.findViewById(R.id.et1)).setText("乐动体育俱乐部");
        ((EditText) info.findViewById(R.id.et4)).setText("篮球足球都能学");
        info.findViewById(R.id.btn_title_right).performClick();
        waitFor(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Robolectric does not route activity results by itself; handing the edit screen's result
        // code to the detail is what makes it show the new name.
        shadowOf(detail).receiveResult(edit, shadowOf(info).getResultCode(), null);
        waitFor(() -> name.getText().toString().equals("乐动体育俱乐部"));
        Row c = server.store.get("companies", "1");
        assertEquals("篮球足球都能学", c.s("about"));
        // The contact field was left blank on the form and still holds its stored value, so a
        // blank field does not overwrite what is stored.
        assertEquals("王经理", c.s("contact"));
    }

    @Test
    public void anEmptyFormAnotherUsersCompanyOrARefusedTokenChangeNothing() {
        login("31");
        MyCompanySetInfoActivity info = company(MyCompanySetInfoActivity.class);
        // Nothing is filled in yet, so the first save is refused for an empty form.
        info.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> "请填写要修改的信息".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) info.findViewById(R.id.et1)).setText("别人的公司");
        // The login switches to user 2 while the same screen stays open, so the next save targets
        // a company that user 2 does not own.
        login("2");
        info.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> "这不是您的企业".equals(ShadowToast.getTextOfLatestToast()));
        // The stored token is replaced on the server side, so the token the client still holds is
        // refused.
        server.store.get("users", "2").set("token", "reissued");
        info.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        // None of the three refused saves finished the screen or changed the stored name.
        assertEquals("乐动体育", server.store.get("companies", "1").s("name"));
    }

    @Test
    public void theCompanysVideosAreListedAndARecordedOrPickedOneIsUploadedForIt() {
        login("31");
        MyCompanyEditVideoListActivity videos = company(MyCompanyEditVideoListActivity.class);
        ListView lv = videos.findViewById(R.id.lv);
        // The first row reads as title, then date, and a second video appears further down.
        waitFor(() -> lv.getAdapter() != null && texts(lv).startsWith("乐动篮球营\n2024-10-28\n") && texts(lv).contains("乐动足球赛"));
        videos.findViewById(R.id.btn_title_right).performClick();
        popup(R.id.btn_take_photo);
        recordAndUpload(videos, "乐动跳绳");
        // The uploaded video row is stored under company "1", taken from the screen's cid extra.
        assertEquals("1", server.store.first("videos", "title", "乐动跳绳").s("cid"));
        // A fresh screen fetches the list again, so the newly uploaded video has to come from the
        // server.
        MyCompanyEditVideoListActivity again = company(MyCompanyEditVideoListActivity.class);
        ListView list = again.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter() != null && texts(list).startsWith("乐动跳绳\n"));

        // A second route takes the pick button instead of recording, still on the first screen.
        videos.findViewById(R.id.btn_title_right).performClick();
        popup(R.id.btn_pick_photo);
        Intent pick = startedBy(videos);
        assertEquals(VideoListActivity.class.getName(), pick.getComponent().getClassName());
        // Result code 2 with a choicePath extra is handed back as the picker's answer, and the
        // screen then starts another screen for that file.
        shadowOf(videos).receiveResult(pick, 2, new Intent().putExtra("choicePath", "/sdcard/DCIM/a.mp4"));
        Intent picked = startedBy(videos);
        assertEquals("/sdcard/DCIM/a.mp4", picked.getStringExtra("path"));
        assertTrue(picked.getBooleanExtra("isFromCom", false));
        // The started intent carries the picked path, the isFromCom flag and the same company id.
        assertEquals("1", picked.getStringExtra("cid"));
    }
}
