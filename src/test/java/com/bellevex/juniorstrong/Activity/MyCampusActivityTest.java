/*
 * Robolectric tests that drive the campus screens for institution 1 against the in-process server
 * store: campus info and its editing, the logo via gallery or camera, join requests, students,
 * videos and deleting the school. Each test seeds rows in the store, logs in, opens a screen and
 * uses waitFor until the asynchronous load shows. It then clicks views, popups and dialogs, and
 * checks both the shown text and the store rows. Started activities are not run on their own, so
 * each test opens the started intent itself and hands results back with receiveResult.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.Store.Row;

public class MyCampusActivityTest extends AppTest {

    /**
     * Every screen here is opened with the "school" extra set to "1", the institution whose rows
     * the tests seed and check in the store.
     */
    private static <T extends Activity> T campus(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("school", "1"));
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView or the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Adds a user with this phone and nickname, then links it to institution 1 with state "1",
     * which the request screen lists as a pending request; agreeing later turns it into "2". The
     * "name" field is left empty, so the student list shows only the nickname for this user. The
     * user row is returned so tests can find its institution_users row by uid.
     */
    private Row applicant(String phone, String name) {
        Row u = server.store.newUser(phone, "", "上海").set("nichen", name);
        server.store.insert("institution_users", Row.of("institution_id", "1", "uid", u.s("id"), "name", "", "class", "三班", "state", "1"));
        return u;
    }

    /**
     * Acts on the latest popup window, so it must follow the click that opens that popup.
     */
    private static void popup(int button) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    /**
     * Finds the button in the latest dialog's decor view by its visible text, such as "确定" or "是".
     */
    private static void confirm(String button) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    @Test
    public void theCampusShowsItsInfoAndRequestsAndItsInfoAndLogoChange() throws Exception {
        applicant("13800000009", "小刚");
        login("2");
        MyCampusActivity campus = campus(MyCampusActivity.class);
        // Both the name and the request count load asynchronously; the single applicant seeded
        // above is why applyNumTv reads "1".
        waitFor(() -> text(campus, R.id.tv1).equals("阳光少儿艺术学校") && text(campus, R.id.applyNumTv).equals("1"));
        assertEquals("上海", text(campus, R.id.tv4));

        campus.findViewById(R.id.btn_title_right).performClick();
        // The edit intent is kept so the same intent can be passed back in receiveResult below.
        Intent edit = startedBy(campus);
        ChangeCampusMsgActivity change = open(ChangeCampusMsgActivity.class, edit);
        assertEquals("少儿舞蹈与声乐培训", ((EditText) change.findViewById(R.id.et0)).getText().toString());
        change.findViewById(R.id.btn_title_right).performClick();
        // This first save happens before et4 and et6 are filled, so the editor refuses it with the
        // empty-field toast.
        assertEquals("所有信息均不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.et4)).setText("杭州");
        ((EditText) change.findViewById(R.id.et6)).setText("sun@example.com");
        change.findViewById(R.id.btn_title_right).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The editor's result code is handed back by hand; only after that does tv4 on the campus
        // screen change to the new city.
        shadowOf(campus).receiveResult(edit, shadowOf(change).getResultCode(), null);
        waitFor(() -> text(campus, R.id.tv4).equals("杭州"));
        assertEquals("sun@example.com", server.store.get("institutions", "1").s("email"));

        campus.findViewById(R.id.tvlogo).performClick();
        popup(R.id.btn_pick_photo);
        Intent pick = startedBy(campus);
        ActivityPick picker = open(ActivityPick.class, pick);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A gallery answer carries the photo Uri as its data.
        logoArrives(picker, startedBy(picker), photo, new Intent().setData(photo));
        // After the logo is saved, the picker finishes with result code 123.
        assertEquals(123, shadowOf(picker).getResultCode());
    }

    /** The picture at this Uri comes back to the picker (from the gallery or the camera): it becomes the campus logo. */
    private void logoArrives(ActivityPick picker, Intent request, Uri photo, Intent answer) throws Exception {
        // A real 40x30 PNG is encoded in memory so the picker has image bytes it can decode.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Reading this Uri through the picker's content resolver now yields those PNG bytes.
        shadowOf(picker.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // RESULT_OK is delivered with the given answer; for the camera the answer is null, so the
        // picker has to read the Uri it put into EXTRA_OUTPUT.
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, answer);
        waitFor(picker::isFinishing);
        String logo = server.store.get("institutions", "1").s("logo");
        // The new logo must be an upload path, and a value still ending in "sch1.png" fails the
        // check.
        assertTrue(logo.startsWith(Store.UPLOADS) && !logo.endsWith("sch1.png"));
        // The picker hands back the same stored path in its "url" result extra.
        assertEquals(logo, shadowOf(picker).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void aPhotoTakenForTheLogoIsUploaded() throws Exception {
        login("2");
        MyCampusActivity campus = campus(MyCampusActivity.class);
        campus.findViewById(R.id.tvlogo).performClick();
        popup(R.id.btn_take_photo);
        ActivityPick picker = open(ActivityPick.class, startedBy(campus));
        Intent camera = startedBy(picker);
        // Choosing "take photo" makes the picker start the camera capture action.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers with no intent, so the photo is registered at the EXTRA_OUTPUT Uri
        // the picker itself chose.
        logoArrives(picker, camera, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null);
    }

    @Test
    public void requestsAreAgreedOrRefusedAndStudentsAndTheSchoolRemoved() {
        Row gang = applicant("13800000009", "小刚");
        applicant("13800000010", "小强");
        login("2");
        CampusInsertApplyActivity requests = campus(CampusInsertApplyActivity.class);
        ListView asked = (ListView) requests.findViewById(R.id.lv);
        // The first row must be 小刚, since his request row was inserted first.
        waitFor(() -> asked.getAdapter() != null && texts(asked).startsWith("小刚\n三班\n"));
        // On a request row, clicking the view with id tv_userinfo_delete agrees to the request, as
        // the "已同意加入" toast shows.
        asked.getChildAt(0).findViewById(R.id.tv_userinfo_delete).performClick();
        waitFor(() -> ShadowToast.showedToast("已同意加入") && texts(asked).startsWith("小强\n"));
        // After 小刚 leaves the list, 小强 is row 0; the tv_userinfo_temperature view refuses him,
        // which empties the list.
        asked.getChildAt(0).findViewById(R.id.tv_userinfo_temperature).performClick();
        waitFor(() -> ShadowToast.showedToast("没有新的学生加入申请！"));
        // Two rows remain: the student 小明, already listed for the institution, and the agreed 小刚;
        // the refused 小强's row is gone.
        assertEquals(2, server.store.t("institution_users").size());
        assertEquals("2", server.store.first("institution_users", "uid", gang.s("id")).s("state"));

        CampusStudentManageActivity students = campus(CampusStudentManageActivity.class);
        ListView list = (ListView) students.findViewById(R.id.lv);
        // Only 小明 has a real name, so only his row shows the "姓名：" label; 小刚's row goes straight
        // from nickname to class.
        waitFor(() -> list.getAdapter() != null && texts(list).equals("小明\n姓名：\n王小明\n班级：\n舞蹈一班\n体温\n120\n"
                + "小刚\n班级：\n三班\n体温\n0\n"));
        // A row is selected first; the check button then starts a screen with "otherwaytocenter"
        // set to "1".
        list.performItemClick(list.getChildAt(0), 0, 0);
        students.findViewById(R.id.check).performClick();
        assertEquals("1", startedBy(students).getStringExtra("otherwaytocenter"));
        // Selecting row 1 (小刚) and then deleting after the "确定" confirmation removes his
        // institution_users row and leaves one row.
        list.performItemClick(list.getChildAt(1), 1, 0);
        students.findViewById(R.id.tv_delete_del).performClick();
        confirm("确定");
        waitFor(() -> ShadowToast.showedToast("已删除该学生") && texts(list).startsWith("小明\n") && list.getCount() == 1);
        assertNull(server.store.first("institution_users", "uid", gang.s("id")));

        MyCampusActivity campus = campus(MyCampusActivity.class);
        // Deleting the school needs the "是" confirmation, then finishes the screen and removes
        // institution 1.
        campus.findViewById(R.id.school_delete).performClick();
        confirm("是");
        waitFor(campus::isFinishing);
        assertNull(server.store.get("institutions", "1"));
    }

    @Test
    public void aStudentRowReusedWhileScrollingShowsNoNameOrClassOfTheStudentBefore() {
        // Nine students are added with state "2". Only the first three have a real name and class,
        // so rows for students 3 to 8 must show neither label.
        for (int i = 0; i < 9; i++) {
            Row u = server.store.newUser("1390000000" + i, "", "上海").set("nichen", "学生" + i).set("zanhits", "" + (900 - i));
            server.store.insert("institution_users", Row.of("institution_id", "1", "uid", u.s("id"),
                    "name", i < 3 ? "真名" + i : "", "class", i < 3 ? "一班" : "", "state", "2"));
        }
        CampusStudentManageActivity students = campus(CampusStudentManageActivity.class);
        ListView list = (ListView) students.findViewById(R.id.lv);
        // Ten rows: the nine added here plus the one student the store already holds for
        // institution 1.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        // a finger scrolls the list to its end
        for (int i = 0; i < 5; i++) list.scrollListBy(200);
        // Only rows still attached after the scroll are read, so recycled row views are what gets
        // checked.
        String shown = texts(list);
        // The last student, 学生8, showing means the scroll reached the end of the list.
        assertTrue(shown, shown.contains("学生8\n体温\n"));
        for (int i = 3; i < 9; i++) assertFalse(shown, shown.contains("学生" + i + "\n姓名") || shown.contains("学生" + i + "\n班级"));
    }

    @Test
    public void aRecordedVideoIsUploadedForTheSchoolAndCanBeDeleted() {
        login("2");
        CampusVideoManageActivity videos = campus(CampusVideoManageActivity.class);
        waitFor(() -> ShadowToast.showedToast("没有更多视频了"));
        videos.findViewById(R.id.btn_title_right).performClick();
        popup(R.id.btn_take_photo);
        Intent up = recordAndUpload(videos, "校园合唱");
        // The upload result is handed back by hand, and the list then reloads with the new title.
        shadowOf(videos).receiveResult(up, Activity.RESULT_OK, null);
        ListView list = (ListView) videos.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter() != null && texts(list).contains("校园合唱"));
        assertEquals("1", server.store.first("videos", "title", "校园合唱").s("sch_id"));

        // A row is selected before the delete button, and the "确定" confirmation removes both the
        // row and the store's video.
        list.performItemClick(list.getChildAt(0), 0, 0);
        videos.findViewById(R.id.tv_delete_del).performClick();
        confirm("确定");
        waitFor(() -> ShadowToast.showedToast("删除成功") && list.getCount() == 0);
        assertNull(server.store.first("videos", "title", "校园合唱"));
    }

    /**
     * Adds n videos of user 2 for school 1 whose created_at rises by one per video, e.g. n = 3
     * gives 1740000001 to 1740000003. A second call adds n more rows with the same titles and
     * times.
     */
    private void schoolVideos(int n) {
        for (int i = 1; i <= n; i++)
            server.store.insert("videos", Row.of("uid", "2", "sch_id", "1", "title", "校园视频" + i, "pic", "", "vurl", "",
                    "zanhits", "0", "share", "0", "view", "0", "created_at", String.valueOf(1740000000 + i)));
    }

    /** A finger pushes the list up past its last row and lets go; more are asked for after the spinner's delay. */
    private static void pullUp(Activity a, ListView list) {
        // A negative distance moves the finger upwards, past the last row.
        touch(a, list, -2000);
        // The main looper is advanced two seconds so the delayed load-more request actually runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aFailedLoadMoreIsAskedAgainAndAnUploadReloadsTheShownList() throws Exception {
        login("2");
        schoolVideos(12);
        CampusVideoManageActivity videos = campus(CampusVideoManageActivity.class);
        ListView list = (ListView) videos.findViewById(R.id.lv);
        // The first page holds 10 of the 12 seeded videos.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        server.stop();
        pullUp(videos, list);
        // The failed request is only known to have shown some toast, so any toast count above zero
        // passes.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        server.start();
        schoolVideos(12);
        pullUp(videos, list);
        waitFor(() -> list.getCount() == 12);

        videos.findViewById(R.id.btn_title_right).performClick();
        popup(R.id.btn_take_photo);
        Intent up = recordAndUpload(videos, "校园合唱");
        // Both the upload result and the touch are delivered while this thread holds the store's
        // monitor, so no server code that synchronizes on the store can run between them.
        synchronized (server.store) {
            shadowOf(videos).receiveResult(up, Activity.RESULT_OK, null);
            touch(videos, list, 300);
        }
        // After the upload, the list holds 10 rows again rather than 12, and includes the new
        // video.
        waitFor(() -> list.getCount() == 10 && texts(list).contains("校园合唱"));
    }
}
