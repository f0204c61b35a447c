/*
 * Robolectric tests of the pay-security screens: binding the secret phone, setting the pay
 * password and changing it. Each test types into fields, taps a button and waits for the toast for
 * each rule in turn, resetting toasts between steps with the shared toast helper. It then checks
 * that the screen finished and what was stored, with passwords stored as Store.md5 values. The
 * helpers type, toast and tapSaysItFailed are reused by other test classes for lost-connection
 * cases.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class PayPasswordTest extends AppTest {

    /**
     * Sets the text of any TextView, EditText included, found by id on the activity.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Waits for the given text to be the latest toast, then clears the toasts, so a later
     * identical message cannot pass before it is shown again.
     */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** With the backend out of reach, a tap on the button says that the request failed. */
    static void tapSaysItFailed(View button) {
        // Cleared first, so that any toast after the tap, whatever its text, ends the wait.
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void bindingTheSecretPhoneNeedsItsSmsCode() {
        // login returns the user's store row, which is checked after the binding succeeds.
        Store.Row u = login("2");
        SetSecretPhoneActivity a = open(SetSecretPhoneActivity.class);
        a.findViewById(R.id.accessCodeBtn).performClick();
        toast("请输入手机号");
        // Seven digits are rejected as a bad phone format.
        type(a, R.id.et_register_userid, "1390000");
        a.findViewById(R.id.accessCodeBtn).performClick();
        toast("手机号格式不正确");
        type(a, R.id.et_register_userid, "13900000002");
        a.findViewById(R.id.accessCodeBtn).performClick();
        toast("验证码已发送");
        // The store keeps the last code sent to each phone; adding "x" in front makes it wrong.
        type(a, R.id.accessCodeTv, "x" + server.store.sms.get("13900000002"));
        a.findViewById(R.id.btn_register_commit).performClick();
        toast("验证码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.accessCodeTv, server.store.sms.get("13900000002"));
        a.findViewById(R.id.btn_register_commit).performClick();
        toast("密保手机设置成功");
        assertTrue(a.isFinishing());
        // The bound phone is stored in pay_tel.
        assertEquals("13900000002", u.s("pay_tel"));
    }

    @Test
    public void settingThePayPasswordChecksItAndTheSmsCode() {
        // The SECRET_PHONE extra is shown as the current secret phone.
        Store.Row u = login("2").set("pay_tel", "13900000002");
        SetPayPasswdActivity a = open(SetPayPasswdActivity.class, new Intent().putExtra("SECRET_PHONE", "13900000002"));
        assertEquals("当前密保手机为:13900000002", ((TextView) a.findViewById(R.id.et_register_userid)).getText().toString());
        a.findViewById(R.id.btn_register_commit).performClick();
        toast("请输入支付密码");
        type(a, R.id.et_register_password, "12345");
        a.findViewById(R.id.btn_register_commit).performClick();
        // Five digits are rejected because six are required.
        toast("请输入六位支付密码");
        type(a, R.id.et_register_password, "123456");
        type(a, R.id.et_register_passwordok, "123457");
        a.findViewById(R.id.btn_register_commit).performClick();
        toast("两次输入的支付密码不一致");
        type(a, R.id.et_register_passwordok, "123456");
        a.findViewById(R.id.btn_register_commit).performClick();
        toast("请输入验证码");
        a.findViewById(R.id.accessCodeBtn).performClick();
        toast("验证码已发送");
        type(a, R.id.accessCodeTv, "x");
        a.findViewById(R.id.btn_register_commit).performClick();
        toast("验证码错误");
        // A wrong code clears the password field, so both password fields are typed again below.
        assertEquals("", ((TextView) a.findViewById(R.id.et_register_password)).getText().toString());
        type(a, R.id.et_register_password, "123456");
        type(a, R.id.et_register_passwordok, "123456");
        type(a, R.id.accessCodeTv, server.store.sms.get("13900000002"));
        a.findViewById(R.id.btn_register_commit).performClick();
        toast("支付密码设置成功");
        assertTrue(a.isFinishing());
        assertEquals(Store.md5("123456"), u.s("pay_pass"));
    }

    @Test
    public void changingThePayPasswordNeedsTheOldOne() {
        Store.Row u = login("1").set("pay_pass", Store.md5("123456"));
        ChangeSecretPasswdActivity a = open(ChangeSecretPasswdActivity.class);
        // The new passwords differ first, and that is reported before the old password is checked.
        type(a, R.id.et_newpwd_oldpwd, "111111");
        type(a, R.id.et_newpwd_newpwd, "654321");
        type(a, R.id.et_newpwd_newpwd2, "654320");
        a.findViewById(R.id.btn_title_right).performClick();
        toast("两次输入的密码不一致");
        type(a, R.id.et_newpwd_newpwd2, "654321");
        a.findViewById(R.id.btn_title_right).performClick();
        // 111111 does not match the stored md5 of 123456.
        toast("原支付密码错误");
        type(a, R.id.et_newpwd_oldpwd, "123456");
        a.findViewById(R.id.btn_title_right).performClick();
        toast("支付密码修改成功");
        assertTrue(a.isFinishing());
        assertEquals(Store.md5("654321"), u.s("pay_pass"));
    }

    @Test
    public void aLostConnectionIsSaidOnThePayPasswordScreens() {
        // The user's phone and pay password are set before the server stops, so each screen gets
        // past its local checks and reaches the network.
        login("2").set("pay_tel", "13900000002").set("pay_pass", Store.md5("123456"));
        server.stop();
        SetSecretPhoneActivity phone = open(SetSecretPhoneActivity.class);
        type(phone, R.id.et_register_userid, "13900000002");
        tapSaysItFailed(phone.findViewById(R.id.accessCodeBtn));
        type(phone, R.id.accessCodeTv, "123456");
        tapSaysItFailed(phone.findViewById(R.id.btn_register_commit));
        // Each failed tap leaves its screen open.
        assertFalse(phone.isFinishing());

        SetPayPasswdActivity set = open(SetPayPasswdActivity.class, new Intent().putExtra("SECRET_PHONE", "13900000002"));
        tapSaysItFailed(set.findViewById(R.id.accessCodeBtn));
        type(set, R.id.et_register_password, "654321");
        type(set, R.id.et_register_passwordok, "654321");
        type(set, R.id.accessCodeTv, "123456");
        tapSaysItFailed(set.findViewById(R.id.btn_register_commit));
        assertFalse(set.isFinishing());

        ChangeSecretPasswdActivity change = open(ChangeSecretPasswdActivity.class);
        type(change, R.id.et_newpwd_oldpwd, "123456");
        type(change, R.id.et_newpwd_newpwd, "654321");
        type(change, R.id.et_newpwd_newpwd2, "654321");
        tapSaysItFailed(change.findViewById(R.id.btn_title_right));
        assertFalse(change.isFinishing());
    }
}
