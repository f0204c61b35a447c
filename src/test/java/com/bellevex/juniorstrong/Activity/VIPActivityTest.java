/*
 * Tests becoming a VIP. The VIP screen's confirm button checks the shared UserInfo for a city, an
 * age and a phone number. If one is missing it shows a toast and starts MyInfoActivity; otherwise
 * it asks the backend to set the vip flag. Each test first calls startLoggedInAsNonVip, which goes
 * through the splash screen so that UserInfo is loaded from the server before any screen reads it.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VIPActivityTest extends AppTest {

    /** User 1, not VIP, aged 10, logged in as a start with a stored login leaves the app. */
    private UserInfo startLoggedInAsNonVip() throws Exception {
        // born is in seconds since the epoch. Going back 10 × 366 days is at least 10 years and
        // less than 11, so the age is 10, inside the 3–16 range the VIP check needs.
        login("1").set("vip", "0").set("born", System.currentTimeMillis() / 1000 - 10L * 366 * 86400);
        restartProcess();
        SplashActivity splash = open(SplashActivity.class);
        waitFor(() -> UserInfo.sharedUserInfo().getAge() != null);
        // the start goes on to MainActivity; that start is not one that a later screen makes
        startedBy(splash);
        return UserInfo.sharedUserInfo();
    }

    /**
     * Each failed check must show its own toast and start MyInfoActivity, so the user can fill in
     * what is missing.
     */
    private static void ensureSends(VIPActivity vip, String toast) {
        vip.findViewById(R.id.btn_vip_ensure).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(MyInfoActivity.class.getName(), startedBy(vip).getComponent().getClassName());
    }

    @Test
    public void aNonVipAppliesFromTheTaskAndIsLetIn() throws Exception {
        startLoggedInAsNonVip();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        intent.putExtra("taskid", "9");
        intent.putExtra("title", "我是小画家");
        TaskDetailActivity task = open(TaskDetailActivity.class, intent);
        waitFor(() -> task.findViewById(R.id.btn_task_complete).isShown());
        task.findViewById(R.id.btn_task_complete).performClick();
        assertEquals("只有VIP用户才可以完成任务！", ShadowToast.getTextOfLatestToast());
        VIPActivity vip = open(VIPActivity.class, startedBy(task));
        vip.findViewById(R.id.btn_vip_ensure).performClick();
        // The screen closes at once, but the vip flag only arrives later from the server, hence
        // the wait.
        assertTrue(vip.isFinishing());
        waitFor(() -> "1".equals(UserInfo.sharedUserInfo().getVip()));
        assertEquals("1", server.store.get("users", "1").s("vip"));
        // The same task screen is tapped again and must now go on to recording, so it reads the
        // updated flag rather than a copy taken earlier.
        task.findViewById(R.id.btn_task_complete).performClick();
        assertEquals(VideoUpLoadRecordActivity2.class.getName(), startedBy(task).getComponent().getClassName());
    }

    @Test
    public void missingCityAgeOrTelSendToMyInfoAndARefusedTokenStaysNonVip() throws Exception {
        UserInfo me = startLoggedInAsNonVip();
        VIPActivity vip = open(VIPActivity.class);
        me.setCity("");
        ensureSends(vip, "成为VIP用户必须先选择城市！");
        me.setCity("北京");
        me.setAge("");
        // Both an empty age and 17 fail the range check; 13 passes and lets the phone check run.
        ensureSends(vip, "成为VIP用户的年龄必须在3-16岁之间！");
        me.setAge("17");
        ensureSends(vip, "成为VIP用户的年龄必须在3-16岁之间！");
        me.setAge("13");
        me.setTel("");
        ensureSends(vip, "成为VIP用户必须填写联系方式！");
        me.setTel("13800000001");
        // The server refuses this token, so the request ends with a login toast, and neither the
        // store nor the local flag changes.
        me.setToken("stale");
        vip.findViewById(R.id.btn_vip_ensure).performClick();
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", server.store.get("users", "1").s("vip"));
        assertEquals("0", me.getVip());
    }
}
