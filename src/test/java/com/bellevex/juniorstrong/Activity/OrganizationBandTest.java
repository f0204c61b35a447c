/*
 * Robolectric tests of a school's page, opened for school "1" with its name as the title. A new
 * user applies to join through the title button's dialog; the button state, the toast and the
 * stored application are checked, then the students tab list. Logged out, the button leads to
 * login, and an empty school shows a no-more toast. The paging test stops the server for one
 * pull-up and restarts it with the same store, checking that the next pull still gets the second
 * page.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.Fragment.FragmentStudentList;
import com.bellevex.juniorstrong.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class OrganizationBandTest extends AppTest {

    /** A finger drawn up the list at its last row; the next page is asked for 1.5 s later. */
    private static void pullUp(ListView list) {
        // Moving to the last row puts the list at its end, where an upward pull asks for more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The touches go to the list's parent, which handles the pull gesture.
        View layout = (View) list.getParent();
        long down = SystemClock.uptimeMillis();
        // Each step is an action and a y position: down at 300, moves to 200 and 100, then up at
        // 100, all at x 50, so the finger travels 200 pixels up.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            // Every event shares the same down time, so they form one gesture.
            MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], 50, step[1], 0);
            layout.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Idling the main looper for two seconds covers the delay before the page request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The intent carries school id "1" and the school name that the page shows as its title.
     */
    private static OrganizationBand band() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrganizationBand.class)
                .putExtra("school", "1").putExtra("ORG_NAME", "阳光少儿艺术学校");
        return open(OrganizationBand.class, in);
    }

    @Test
    public void aUserAppliesToJoinAndTheStudentsTabListsTheJoined() {
        // A freshly made user is not yet a member, so the button offers to join.
        Store.Row u = server.store.newUser("13800000009", "", "上海");
        login(u.s("id"));
        OrganizationBand band = band();
        assertEquals("阳光少儿艺术学校", ((TextView) band.findViewById(R.id.tv_title_text)).getText().toString());
        Button join = (Button) band.findViewById(R.id.btn_title_right);
        // the layout already says 我要加入: the button works once the server has told the state
        waitFor(() -> "我要加入".equals(join.getText().toString()) && join.hasOnClickListeners());
        join.performClick();
        // The apply dialog asks for a name and a class.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etname)).setText("张三");
        ((EditText) dialog.findViewById(R.id.etclass)).setText("二班");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "审核中".equals(join.getText().toString()));
        assertTrue(ShadowToast.showedToast("申请已提交，请等待审核"));
        Store.Row applied = server.store.first("institution_users", "uid", u.s("id"));
        // The stored application is for institution 1 with the typed name and class and state "1",
        // matching the 审核中 button.
        assertEquals("1 张三 二班 1", applied.s("institution_id") + " " + applied.s("name") + " " + applied.s("class") + " " + applied.s("state"));

        ListView students = null;
        // The students list lives in the FragmentStudentList fragment, so it is found among the
        // page's fragments.
        for (Fragment f : band.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentStudentList) students = (ListView) f.getView().findViewById(R.id.wallet_incomeLv);
        // Copied into a variable the lambda can capture, since students is reassigned in the loop.
        ListView list = students;
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        assertTrue(texts(list).contains("小明\n爱运动的小明"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping a student starts a screen with otherwaytocenter set to "1".
        assertEquals("1", startedBy(band).getStringExtra("otherwaytocenter"));
    }

    @Test
    public void loggedOutTheButtonLeadsToLoginAndAnEmptySchoolSaysSo() {
        // With no institution members left, the students tab finds nobody.
        server.store.t("institution_users").clear();
        OrganizationBand band = band();
        Button join = (Button) band.findViewById(R.id.btn_title_right);
        // Logged out, the button reads 去登录 at once, with no wait for the server.
        assertEquals("去登录", join.getText().toString());
        join.performClick();
        assertEquals(ActivityLogin.class.getName(), startedBy(band).getComponent().getClassName());
        waitFor(() -> ShadowToast.showedToast("没有更多学生的信息了"));
    }

    @Test
    public void aLoadMoreThatFailsOnTheNetworkAsksForTheSamePageAgain() throws Exception {
        // 学校里有 11 个学生：第一页 10 个
        for (int i = 0; i < 10; i++) {
            String id = server.store.newUser("1390000000" + i, "", "上海").s("id");
            server.store.insert("institution_users", Store.Row.of("institution_id", "1", "uid", id, "name", "学生" + i,
                    "class", "二班", "state", "2", "created_at", "1735689600"));
        }
        OrganizationBand band = band();
        // The rb_personpage_concern button is tapped before the student list fragment is looked
        // up.
        band.findViewById(R.id.rb_personpage_concern).performClick();
        ListView students = null;
        for (Fragment f : band.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentStudentList) students = (ListView) f.getView().findViewById(R.id.wallet_incomeLv);
        ListView list = students;
        // the videos tab (this school has none) has had its answer too, so its toast is not counted with the failure's
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10 && ShadowToast.showedToast("没有更多视频了"));
        server.stop();
        // The toast count is read before the pull, so exactly one new toast marks the failed
        // request.
        int toasts = ShadowToast.shownToastCount();
        pullUp(list);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        // 网络恢复后再上拉：要的还是第 2 页
        Store kept = server.store;
        server.start();
        server.store = kept;
        pullUp(list);
        // Reaching 11 rows means the retry asked for page 2, since a page-3 request would add
        // none.
        waitFor(() -> list.getCount() == 11);
    }
}
