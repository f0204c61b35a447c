package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.Fragment.FragmentStudentList;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class OrganizationBandTest extends AppTest {

    private static OrganizationBand band() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), OrganizationBand.class)
                .putExtra("school", "1").putExtra("ORG_NAME", "阳光少儿艺术学校");
        return open(OrganizationBand.class, in);
    }

    @Test
    public void aUserAppliesToJoinAndTheStudentsTabListsTheJoined() {
        Store.Row u = server.store.newUser("13800000009", "", "上海");
        login(u.s("id"));
        OrganizationBand band = band();
        assertEquals("阳光少儿艺术学校", ((TextView) band.findViewById(R.id.tv_title_text)).getText().toString());
        Button join = (Button) band.findViewById(R.id.btn_title_right);
        waitFor(() -> "我要加入".equals(join.getText().toString()));
        join.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etname)).setText("张三");
        ((EditText) dialog.findViewById(R.id.etclass)).setText("二班");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "审核中".equals(join.getText().toString()));
        assertTrue(ShadowToast.showedToast("申请已提交，请等待审核"));
        Store.Row applied = server.store.first("institution_users", "uid", u.s("id"));
        assertEquals("1 张三 二班 1", applied.s("institution_id") + " " + applied.s("name") + " " + applied.s("class") + " " + applied.s("state"));

        ListView students = null;
        for (Fragment f : band.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentStudentList) students = (ListView) f.getView().findViewById(R.id.wallet_incomeLv);
        ListView list = students;
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        assertTrue(texts(list).contains("小明\n爱运动的小明"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("1", startedBy(band).getStringExtra("otherwaytocenter"));
    }

    @Test
    public void loggedOutTheButtonLeadsToLoginAndAnEmptySchoolSaysSo() {
        server.store.t("institution_users").clear();
        OrganizationBand band = band();
        Button join = (Button) band.findViewById(R.id.btn_title_right);
        assertEquals("去登录", join.getText().toString());
        join.performClick();
        assertEquals(ActivityLogin.class.getName(), startedBy(band).getComponent().getClassName());
        waitFor(() -> ShadowToast.showedToast("没有更多学生的信息了"));
    }
}
