/*
 * Robolectric tests of the profile screen and its editing screens for user 1. Each edit opens a
 * child screen from a row of the profile, saves there, and hands the child's result back to the
 * profile by hand. The test then waits for the profile row to show the new value and checks the
 * stored user row. Other tests cover a token the server no longer accepts and a stopped server.
 * startLoggedIn runs the splash screen first so the profile is filled in as it is at a real start.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.an.cityselect.CitySelect1Activity;
import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class MyInfoActivityTest extends AppTest {

    /** Logged in as a start with a stored login leaves the app (SplashActivity fills in the profile). */
    private void startLoggedIn() throws Exception {
        login("1");
        restartProcess();
        SplashActivity splash = open(SplashActivity.class);
        // A filled task list marks that the splash has finished loading the logged-in profile.
        waitFor(() -> !UserInfo.sharedUserInfo().getTaskOKList().isEmpty());
        // the start goes on to MainActivity; that start is not one that a later screen makes
        startedBy(splash);
    }

    /**
     * Taps a row on the caller and opens the screen that the tap started; the type passed in must
     * match what the row starts, or the cast fails.
     */
    private static <T extends Activity> T openFrom(Activity caller, int row, Class<T> type) {
        caller.findViewById(row).performClick();
        return open(type, startedBy(caller));
    }

    /**
     * Checks that the child screen finished, gives its result code and result intent to the caller
     * as the system would, and waits until the given view on the caller shows the expected text.
     */
    private static void backTo(Activity caller, Activity done, int shownId, String shown) {
        assertTrue(done.isFinishing());
        // The child's own starting intent stands in as the request intent, since it is the one the
        // caller started.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        waitFor(() -> shown.equals(((TextView) caller.findViewById(shownId)).getText().toString()));
    }

    @Test
    public void theProfileIsShownEditedOnTheServerAndShownAgain() throws Exception {
        startLoggedIn();
        MyInfoActivity m = open(MyInfoActivity.class);
        String shown = texts(m.getWindow().getDecorView());
        // The stored phone, nickname and city must appear as consecutive label and value texts,
        // with sex shown as 男.
        assertTrue(shown, shown.contains("13800000001\n昵称\n小明\n城市\n北京\n") && shown.contains("性别\n男\n"));
        Store.Row me = server.store.get("users", "1");

        MyInfoModifyActivity modify = openFrom(m, R.id.llbtn_mydata_nickname, MyInfoModifyActivity.class);
        EditText value = (EditText) modify.findViewById(R.id.et_modify_value);
        assertEquals("小明", value.getText().toString());
        value.setText("大明");
        modify.findViewById(R.id.btn_modify_save).performClick();
        backTo(m, modify, R.id.tv_mydata_nickname, "大明");
        // The row fetched before the edit is read afterwards, so this checks the value the save
        // stored on the server.
        assertEquals("大明", me.s("nichen"));

        SelectSexActivity sex = openFrom(m, R.id.llbtn_mydata_sex, SelectSexActivity.class);
        sex.findViewById(R.id.llbtn_selectsex_woman).performClick();
        backTo(m, sex, R.id.tv_mydata_sex, "女");
        // Choosing 女 is stored as sex "1".
        assertEquals("1", me.s("sex"));

        CitySelect1Activity city = openFrom(m, R.id.llbtn_mydata_city, CitySelect1Activity.class);
        // The city list is the first child of the screen's content view; the tap on position 2 and
        // then on position 1 of the list shown next lead to 深圳市.
        ListView list = (ListView) ((ViewGroup) city.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 1, 1);
        backTo(m, city, R.id.tv_mydata_city, "深圳市");
        assertEquals("深圳市", me.s("city"));

        m.findViewById(R.id.llbtn_mydata_age).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is set to January 1st of ten years before the current year, so the age row
        // should read 10岁.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 10, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "10岁".equals(((TextView) m.findViewById(R.id.tv_mydata_age)).getText().toString()));
    }

    @Test
    public void aRefusedTokenChangesNothing() throws Exception {
        startLoggedIn();
        // The server's token is changed after login, so the client's saved token is refused and
        // the nickname stays 小明.
        server.store.get("users", "1").set("token", "reissued");
        MyInfoModifyActivity modify = openFrom(open(MyInfoActivity.class), R.id.llbtn_mydata_nickname, MyInfoModifyActivity.class);
        ((EditText) modify.findViewById(R.id.et_modify_value)).setText("大明");
        modify.findViewById(R.id.btn_modify_save).performClick();
        waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小明", server.store.get("users", "1").s("nichen"));
    }

    @Test
    public void aLostConnectionIsSaidWhenAnEditIsSaved() {
        login("1");
        server.stop();
        // The server is stopped before the screen opens; the port extra names the same field,
        // nichen, that the nickname edit changes.
        MyInfoModifyActivity m = open(MyInfoModifyActivity.class, new Intent().putExtra("port", "nichen"));
        ((EditText) m.findViewById(R.id.et_modify_value)).setText("小明明");
        PayPasswordTest.tapSaysItFailed(m.findViewById(R.id.btn_modify_save));
    }
}
