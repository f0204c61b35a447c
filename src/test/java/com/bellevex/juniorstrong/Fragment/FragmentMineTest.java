/*
 * Tests the mine tab of MainActivity, logged out and logged in as seed users. mineTab() opens the
 * activity, clicks navigateBtn1 and waits half a second so the tab's own requests can answer.
 * click() then clicks one row and returns the single intent it started. Logged out, the wallet row
 * starts the login screen with a toast, while settings still opens. Logged in, each row starts its
 * own screen, and the company row leads through MyCompanyActivity to a company's detail.
 */
package com.bellevex.juniorstrong.Fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.Activity.ActivityLogin;
import com.bellevex.juniorstrong.Activity.Fragment_Mine_Setting_Activity;
import com.bellevex.juniorstrong.Activity.GetFriendMsgActivity;
import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.Activity.MessageCenterActivity;
import com.bellevex.juniorstrong.Activity.MyCompanyActivity;
import com.bellevex.juniorstrong.Activity.MyCompanyDetailActivity;
import com.bellevex.juniorstrong.Activity.MyInstitutionActivity;
import com.bellevex.juniorstrong.Activity.MyMatchActivity;
import com.bellevex.juniorstrong.Activity.MyOrderFormActivity;
import com.bellevex.juniorstrong.Activity.MyPackageActivity;
import com.bellevex.juniorstrong.Activity.MyRewardActivity;
import com.bellevex.juniorstrong.Activity.PersonPageActivity;
import com.bellevex.juniorstrong.Activity.WalletActivity;
import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FragmentMineTest extends AppTest {

    private MainActivity mineTab() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.navigateBtn1).performClick();
        // The fixed wait lets the tab's first backend answers arrive before names are read or rows
        // clicked.
        settle(500);
        return main;
    }

    private Intent click(MainActivity main, int row) {
        main.findViewById(row).performClick();
        // Each click is paired with reading exactly one started intent, so every clicked row must
        // start one screen, in order.
        return startedBy(main);
    }

    @Test
    public void loggedOutRowsLeadToLoginButSettingsOpens() {
        MainActivity main = mineTab();
        // With no stored user, the name field shows the login prompt instead of a name.
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        assertEquals(ActivityLogin.class.getName(), click(main, R.id.tv_mine_wallet).getComponent().getClassName());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(Fragment_Mine_Setting_Activity.class.getName(),
                click(main, R.id.tv_mine_setting).getComponent().getClassName());
    }

    @Test
    public void loggedInItShowsTheUserAndOpensEachScreen() {
        login("1");
        MainActivity main = mineTab();
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        // the unread message count sits on the 我自己 tab, where the messages are
        TextView badge = (TextView) main.findViewById(R.id.navigateBtn1).findViewById(R.id.messageNumTv);
        // The badge is looked up inside navigateBtn1. The wait needs it both shown and reading 1,
        // because the count arrives in a later backend answer.
        waitFor(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        Intent page = click(main, R.id.ll_mine_page);
        assertEquals(PersonPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("mine", page.getStringExtra("personalhomepage"));
        assertEquals(MessageCenterActivity.class.getName(), click(main, R.id.tv_mine_message).getComponent().getClassName());
        Intent wallet = click(main, R.id.tv_mine_wallet);
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("我的钱包", wallet.getStringExtra("TITLE_NAME"));
        // rows and screens are parallel arrays: the i-th row must start the i-th screen.
        int[] rows = {R.id.tv_mine_match, R.id.tv_mine_order, R.id.tv_mine_package, R.id.tv_mine_reward,
                R.id.tv_mine_institution, R.id.tv_mine_friend};
        Class<?>[] screens = {MyMatchActivity.class, MyOrderFormActivity.class, MyPackageActivity.class,
                MyRewardActivity.class, MyInstitutionActivity.class, GetFriendMsgActivity.class};
        for (int i = 0; i < rows.length; i++)
            assertEquals(screens[i].getName(), click(main, rows[i]).getComponent().getClassName());
    }

    @Test
    public void myCompanyLeadsBackToAnApprovedCompany() {
        // User 31 is the seed user whose company list must hold exactly one entry.
        login("31");
        MainActivity main = mineTab();
        MyCompanyActivity my = open(MyCompanyActivity.class, click(main, R.id.tv_mine_company));
        ListView lv = my.findViewById(R.id.lv);
        // The adapter is set only once the backend answers, so it is checked for null first.
        // equals rather than contains makes sure no other company is listed.
        waitFor(() -> lv.getAdapter() != null && texts(lv).equals("乐动体育\n"));
        // A null view at position 0 clicks the first company; its id, 1, must arrive in the cid
        // extra.
        lv.performItemClick(null, 0, 0);
        Intent detail = startedBy(my);
        assertEquals(MyCompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("cid"));
    }
}
