/*
 * Checks the race sign-up form, reached from the race detail screen by a user logged in with
 * profile fields set. Submitting stores a match_users row for race 1 and moves the detail button
 * on to upload. The form rejects an empty name, a malformed phone number, a second sign-up and a
 * token the server no longer accepts. An unreachable server gives a toast and keeps the form open.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store.Row;

public class RaceSignupActivityTest extends AppTest {

    /** Logged in with the profile fields the login answer fills in. */
    private void loginWithProfile(String id) {
        Row u = login(id);
        UserInfo.sharedUserInfo().setAge("12");
        UserInfo.sharedUserInfo().setSex(u.s("sex"));
        UserInfo.sharedUserInfo().setEmail(u.s("email"));
    }

    private RaceSignupActivity fromRaceDetail() {
        RaceDetailActivity race = RaceDetailActivityTest.detail().get();
        RaceDetailActivityTest.clickWhenReady(race);
        Intent i = startedBy(race);
        assertEquals(RaceSignupActivity.class.getName(), i.getComponent().getClassName());
        return open(RaceSignupActivity.class, i);
    }

    private void submit(RaceSignupActivity a, String expectedToast) {
        // Clearing toasts first means the awaited text must come from this submit.
        ShadowToast.reset();
        a.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signingUpMovesTheUsersStateOn() {
        loginWithProfile("1");
        RaceSignupActivity a = fromRaceDetail();
        // The form is prefilled from the logged-in user's name and phone.
        assertEquals("小明", ((EditText) a.findViewById(R.id.nameEt)).getText().toString());
        assertEquals("13800000001", ((EditText) a.findViewById(R.id.phoneEt)).getText().toString());
        ((EditText) a.findViewById(R.id.speEt)).setText("街舞");
        submit(a, "报名成功");
        waitFor(a::isFinishing);
        Row r = server.store.first("match_users", "uid", "1");
        assertEquals("1", r.s("match_id"));
        // The specialty typed into speEt is stored in the techang column.
        assertEquals("街舞", r.s("techang"));
        RaceDetailActivity race = RaceDetailActivityTest.detail().get();
        waitFor(() -> "上传作品".equals(RaceDetailActivityTest.button(race).getText().toString()));
    }

    @Test
    public void theFormIsCheckedAndAStaleLoginRefused() {
        loginWithProfile("1");
        RaceSignupActivity a = fromRaceDetail();
        EditText name = (EditText) a.findViewById(R.id.nameEt), phone = (EditText) a.findViewById(R.id.phoneEt);
        name.setText("");
        submit(a, "请输入姓名");
        name.setText("小明");
        phone.setText("12345");
        submit(a, "请输入正确的手机号");
        phone.setText("13800000001");
        submit(a, "报名成功");
        // The same intent opens a second form, and the server answers "您已报名该赛事" for an existing
        // sign-up.
        RaceSignupActivity again = open(RaceSignupActivity.class, a.getIntent());
        submit(again, "您已报名该赛事");
        UserInfo.sharedUserInfo().setToken("stale");
        RaceSignupActivity stale = open(RaceSignupActivity.class, a.getIntent());
        submit(stale, "请先登录");
        assertFalse(stale.isFinishing());
        // After all these submits only the first sign-up is stored.
        assertEquals(1, server.store.t("match_users").size());
    }

    @Test
    public void aSignUpThatCannotReachTheServerSaysSo() {
        loginWithProfile("1");
        RaceSignupActivity a = fromRaceDetail();
        server.stop();
        ShadowToast.reset();
        a.findViewById(R.id.btn_title_right).performClick();
        // Any toast will do, since the text for a network failure is not checked.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(a.isFinishing());
    }
}
