/*
 * Checks the settings screen reached from the mine tab: its rows, password change, feedback and
 * logout. Rows that need a user open the login screen until `login` has run. Password and feedback
 * submissions are read back from the server store. Logout is checked both on the live home screen
 * and after `restartProcess` plus the splash screen, so it must outlast a process restart.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The password tests rely on the server storing the login password as its MD5 hash.
 */
public class Fragment_Mine_Setting_ActivityTest extends AppTest {

    /** Clicks the row and gives the intent of the screen of this type it started. */
    private static Intent opens(Activity a, int row, Class<?> type) {
        a.findViewById(row).performClick();
        // A one-slot array lets the lambda store the intent it reads; the loop consumes started
        // intents until one of the wanted type shows up.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills old, new and repeated password, then presses submit.
     */
    private static void newPwd(NewPwdActivity n, String old, String pwd, String pwd2) {
        ((EditText) n.findViewById(R.id.et_newpwd_oldpwd)).setText(old);
        ((EditText) n.findViewById(R.id.et_newpwd_newpwd)).setText(pwd);
        ((EditText) n.findViewById(R.id.et_newpwd_newpwd2)).setText(pwd2);
        n.findViewById(R.id.btn_title_right).performClick();
    }

    @Test
    public void theRowsOpenTheirScreensAndTheVersionIsShown() {
        Fragment_Mine_Setting_Activity s = open(Fragment_Mine_Setting_Activity.class);
        assertEquals("1.0", ((TextView) s.findViewById(R.id.num_version)).getText().toString());
        opens(s, R.id.llbtn_setting_mymessage, ActivityLogin.class);
        // Logged out, both my-info and feedback open the login screen.
        opens(s, R.id.llbtn_psl_findfriend, ActivityLogin.class);
        login("1");
        opens(s, R.id.llbtn_setting_mymessage, MyInfoActivity.class);
        opens(s, R.id.llbtn_psl_findfriend, JudgementResqonseActivity.class);
        opens(s, R.id.llbtn_psl_myshezhi, NewPwdActivity.class);
        Intent about = opens(s, R.id.llbtn_psl_about, AboutActivity.class);
        assertTrue(texts(open(AboutActivity.class, about).getWindow().getDecorView()).contains("关于少年强"));
        Intent help = opens(s, R.id.llbtn_psl_help, SettingHelpActivity.class);
        assertTrue(texts(open(SettingHelpActivity.class, help).getWindow().getDecorView()).contains("帮助"));
    }

    @Test
    public void aNewPasswordIsSavedOnTheServer() {
        login("1");
        // After success, the server holds the MD5 hash of "abcdef1".
        newPwd(open(NewPwdActivity.class), "123456", "abcdef1", "abcdef1");
        waitFor(() -> "密码修改成功！".equals(toast()));
        assertEquals(MD5Utils.getMD5("abcdef1"), server.store.get("users", "1").s("pass"));
    }

    @Test
    public void aNewPasswordIsRefusedWhenShortMismatchedOrTheOldIsWrong() {
        String pass = login("1").s("pass");
        NewPwdActivity n = open(NewPwdActivity.class);
        // A 5-character password fails the 6 to 16 length check.
        newPwd(n, "123456", "12345", "12345");
        assertEquals("密码长度为6-16位！", toast());
        newPwd(n, "123456", "abcdef1", "abcdef2");
        assertEquals("两次密码输入不一致！", toast());
        // Neither local check closes the screen.
        assertFalse(n.isFinishing());
        // A wrong old password gets past the local checks, but the server refuses it and the
        // stored hash is unchanged.
        newPwd(n, "654321", "abcdef1", "abcdef1");
        waitFor(() -> "密码修改失败".equals(toast()));
        assertEquals(pass, server.store.get("users", "1").s("pass"));
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneIsNot() {
        JudgementResqonseActivity f = open(JudgementResqonseActivity.class);
        // An empty submit is stopped locally with a toast.
        f.findViewById(R.id.submitBtn).performClick();
        assertEquals("反馈意见不能为空！", toast());
        EditText advice = (EditText) f.findViewById(R.id.adviceMsg);
        advice.setText("视频加载有点慢");
        ((EditText) f.findViewById(R.id.contact)).setText("小明妈妈");
        f.findViewById(R.id.submitBtn).performClick();
        // The text box is cleared after a successful submit, which is what this wait keys on.
        waitFor(() -> advice.getText().length() == 0);
        assertEquals("提交成功，感谢你的反馈", toast());
        assertEquals(1, server.store.t("feedback").size());
        // One feedback row is stored, with the text as content and the contact as name.
        assertEquals("视频加载有点慢", server.store.t("feedback").get(0).s("content"));
        assertEquals("小明妈妈", server.store.t("feedback").get(0).s("name"));
    }

    @Test
    public void logoutLeavesTheMineTabAndARestartLoggedOut() throws Exception {
        login("1");
        // The login must outlast a process restart before the home screen is built from the splash
        // screen's intent.
        restartProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                startedBy(open(SplashActivity.class))).setup();
        // Button 1 opens the mine tab, which shows the logged-in user's name.
        main.get().findViewById(R.id.navigateBtn1).performClick();
        TextView name = (TextView) main.get().findViewById(R.id.tv_mine_name);
        waitFor(() -> name.getText().toString().equals("小明"));
        Intent setting = opens(main.get(), R.id.tv_mine_setting, Fragment_Mine_Setting_Activity.class);
        Fragment_Mine_Setting_Activity s = open(Fragment_Mine_Setting_Activity.class, setting);
        s.findViewById(R.id.llbtn_psl_exit).performClick();
        assertTrue(s.isFinishing());
        // Logging out finishes settings, and the mine tab shows the login prompt after a pause and
        // resume.
        main.pause().resume();
        assertEquals("点击登录", name.getText().toString());

        restartProcess();
        // After another restart the app still starts logged out, so the logout was stored and not
        // just held in memory.
        MainActivity again = open(MainActivity.class, startedBy(open(SplashActivity.class)));
        again.findViewById(R.id.navigateBtn1).performClick();
        assertEquals("点击登录", ((TextView) again.findViewById(R.id.tv_mine_name)).getText().toString());
    }
}
