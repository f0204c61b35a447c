/*
 * Robolectric tests for logging in and resetting a forgotten password against the test server
 * whose data sits in server.store. Each test types into EditTexts through type, presses a button,
 * then waits for a toast or a finishing activity through toast and waitFor, because the server
 * answers after the click returns. The login test checks that the shared UserInfo gets nichen and
 * the task list and that opening SplashActivity after a process restart brings nichen back. The
 * reset tests check that the stored password hash changes only after a matching confirmation and a
 * valid SMS code.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivityLoginTest extends AppTest {

    /**
     * Sets the text of the EditText with the given id; an id missing from the layout makes
     * findViewById return null and setText throw.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits until the latest toast equals text exactly, so a matching toast that is still the
     * latest from an earlier step satisfies it at once.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens a fresh ActivityLogin, fills both fields and clicks login, returning the activity so
     * the caller can wait on its result.
     */
    private static ActivityLogin logIn(String user, String pwd) {
        ActivityLogin a = open(ActivityLogin.class);
        type(a, R.id.login_username, user);
        type(a, R.id.login_password, pwd);
        a.findViewById(R.id.login_button).performClick();
        return a;
    }

    @Test
    public void loginFillsTheUserAndARestartFindsIt() throws Exception {
        ActivityLogin a = logIn("13800000001", "123456");
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The task list is awaited on its own after isFinishing, since it may still arrive after
        // the login screen closes.
        waitFor(() -> UserInfo.sharedUserInfo().getTaskOKList().contains("9"));
        assertEquals("小明", UserInfo.sharedUserInfo().getNichen());
        // Opening SplashActivity after a restart must refill nichen, proving the login survives a
        // new process.
        restartProcess();
        open(SplashActivity.class);
        waitFor(() -> "小明".equals(UserInfo.sharedUserInfo().getNichen()));
    }

    @Test
    public void emptyOrWrongPasswordStaysAndForgotPasswordOpensTheReset() {
        // An empty password is refused before any request, so the toast is checked at once without
        // waitFor.
        ActivityLogin a = logIn("13800000001", "");
        assertEquals("帐号密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.login_password, "654321");
        a.findViewById(R.id.login_button).performClick();
        // A wrong password reaches the server, so its toast has to be awaited.
        toast("密码错误");
        // A failed attempt must neither finish the screen nor set the login flag.
        assertFalse(a.isFinishing() || UserInfo.sharedUserInfo().isLogin());
        a.findViewById(R.id.tv_changepassword).performClick();
        // startedBy yields the intent the login screen launched from the forgot-password link.
        assertEquals(ChangePasswdActivity.class.getName(), startedBy(a).getComponent().getClassName());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        ChangePasswdActivity c = open(ChangePasswdActivity.class);
        type(c, R.id.et_register_userid, "13800000001");
        c.findViewById(R.id.accessCodeBtn).performClick();
        toast("验证码已发送");
        type(c, R.id.et_register_password, "abc12345");
        type(c, R.id.et_register_passwordok, "abc12345");
        // The code is read back from the test server's sms table for that phone, so the test never
        // hard-codes it.
        type(c, R.id.accessCodeTv, server.store.sms.get("13800000001"));
        c.findViewById(R.id.btn_register_commit).performClick();
        waitFor(c::isFinishing);
        // The server must hold the MD5 of the new password, matching what MD5Utils computes on the
        // client for the same text.
        assertEquals(MD5Utils.getMD5("abc12345"), server.store.get("users", "1").s("pass"));
        ActivityLogin a = logIn("13800000001", "abc12345");
        waitFor(a::isFinishing);
    }

    @Test
    public void theResetRefusesUnknownPhoneMismatchAndWrongCode() {
        // Hash before the attempts, compared at the end to prove none of them changed it.
        String pass = server.store.get("users", "1").s("pass");
        ChangePasswdActivity c = open(ChangePasswdActivity.class);
        type(c, R.id.et_register_userid, "13900000000");
        c.findViewById(R.id.accessCodeBtn).performClick();
        toast("该手机号未注册");
        type(c, R.id.et_register_userid, "13800000001");
        type(c, R.id.et_register_password, "abc12345");
        // The mismatched confirmation is refused locally, so its toast is checked without waiting;
        // the code typed here is only sent once the passwords match, and is then rejected as
        // wrong.
        type(c, R.id.et_register_passwordok, "abc1234");
        type(c, R.id.accessCodeTv, "000000");
        c.findViewById(R.id.btn_register_commit).performClick();
        assertEquals("再次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_register_passwordok, "abc12345");
        c.findViewById(R.id.btn_register_commit).performClick();
        toast("验证码错误");
        assertFalse(c.isFinishing());
        assertEquals(pass, server.store.get("users", "1").s("pass"));
    }

    @Test
    public void aLostConnectionIsSaidOnTheReset() {
        // With the server stopped, both the code request and the commit must report a failure
        // through PayPasswordTest.tapSaysItFailed.
        server.stop();
        ChangePasswdActivity c = open(ChangePasswdActivity.class);
        type(c, R.id.et_register_userid, "13800000001");
        PayPasswordTest.tapSaysItFailed(c.findViewById(R.id.accessCodeBtn));
        type(c, R.id.et_register_password, "abc12345");
        type(c, R.id.et_register_passwordok, "abc12345");
        type(c, R.id.accessCodeTv, "123456");
        PayPasswordTest.tapSaysItFailed(c.findViewById(R.id.btn_register_commit));
        assertFalse(c.isFinishing());
    }
}
