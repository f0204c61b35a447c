/*
 * Drives the registration screen through the SMS code, the city picker, the password check, the
 * code check and a lost connection. It reads the stored user and the code the server recorded for
 * PHONE. The order of the refusals in the second test is the order in which the screen checks its
 * fields. The phone must be free for the first test, while "13800000001" is already registered.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.an.cityselect.CitySelect2Activity;
import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class RegisterActivityTest extends AppTest {
    /**
     * A number not yet registered in the store, so both the code request and the final register
     * succeed for it.
     */
    private static final String PHONE = "13900000009";

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits for the latest toast to equal the text, because some toasts only appear after a server
     * reply.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void commit(RegisterActivity r, String toast) {
        r.findViewById(R.id.btn_register_commit).performClick();
        toast(toast);
    }

    @Test
    public void registerWithSmsCodeAndPickedCityMakesTheAccount() {
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.et_register_userid, PHONE);
        r.findViewById(R.id.accessCodeBtn).performClick();
        toast("验证码已发送");
        ((View) r.findViewById(R.id.cityTv).getParent()).performClick();
        Intent pick = startedBy(r);
        CitySelect2Activity picker = open(CitySelect2Activity.class, pick);
        // The picker's list has no id, so it is found as the first child of the content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Two taps, at positions 2 and then 1, are needed before the picker finishes.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // The result carries no data, yet the city label shows the choice, so the choice does not
        // travel in the result intent.
        shadowOf(r).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("深圳市", ((TextView) r.findViewById(R.id.cityTv)).getText().toString());
        type(r, R.id.et_register_password, "abc12345");
        type(r, R.id.et_register_passwordok, "abc12345");
        // A wrong code is refused first; the right one is then read from the codes the server
        // stored for each phone.
        type(r, R.id.accessCodeTv, "000000");
        commit(r, "验证码错误");
        type(r, R.id.accessCodeTv, server.store.sms.get(PHONE));
        commit(r, "注册成功");
        assertTrue(r.isFinishing());
        Store.Row u = server.store.userByName(PHONE);
        assertEquals("深圳市", u.s("city"));
        // Only the MD5 of the password is stored.
        assertEquals(MD5Utils.getMD5("abc12345"), u.s("pass"));
    }

    @Test
    public void theChecksStopTheRegisterAndTheAgreementOpens() {
        RegisterActivity r = open(RegisterActivity.class);
        // An empty phone is refused at once, with no request to wait for.
        r.findViewById(R.id.accessCodeBtn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_register_userid, "13800000001");
        r.findViewById(R.id.accessCodeBtn).performClick();
        toast("该手机号已注册");
        type(r, R.id.et_register_password, "abc12345");
        // With mismatched passwords the commit stops at that check before looking at the code or
        // the city.
        type(r, R.id.et_register_passwordok, "abc1234");
        commit(r, "再次输入的密码不一致");
        type(r, R.id.et_register_passwordok, "abc12345");
        commit(r, "请输入验证码");
        type(r, R.id.accessCodeTv, "123456");
        // Every field but the city is set, so the commit is refused at the city check and the
        // screen stays open.
        commit(r, "请选择所在城市");
        assertFalse(r.isFinishing());
        r.findViewById(R.id.tv_register_useragreement).performClick();
        Intent agreement = startedBy(r);
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(texts(open(UserAgreementActivity.class, agreement).getWindow().getDecorView()).contains("用户协议"));
    }

    @Test
    public void aLostConnectionIsSaid() {
        // The server is stopped before the screen opens, so each request that follows fails.
        server.stop();
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.et_register_userid, PHONE);
        PayPasswordTest.tapSaysItFailed(r.findViewById(R.id.accessCodeBtn));
        type(r, R.id.et_register_password, "abc12345");
        type(r, R.id.et_register_passwordok, "abc12345");
        type(r, R.id.accessCodeTv, "123456");
        ((TextView) r.findViewById(R.id.cityTv)).setText("深圳市");
        PayPasswordTest.tapSaysItFailed(r.findViewById(R.id.btn_register_commit));
        assertFalse(r.isFinishing());
    }
}
