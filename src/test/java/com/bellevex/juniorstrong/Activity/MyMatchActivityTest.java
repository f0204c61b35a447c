/*
 * Robolectric tests of the race list for user 1. The first seeds one sign-up, checks the row's
 * status icon, and checks that a tap opens the race detail with the race id. The second shows that
 * a refused token leads to a toast asking the user to log in again.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyMatchActivityTest extends AppTest {

    @Test
    public void myRacesShowMyStateAndOpenTheRace() {
        login("1");
        // Gives user 1 one race sign-up in the store, so the list should hold exactly one row.
        RaceDetailActivityTest.signUp(server.store, "1");
        MyMatchActivity a = open(MyMatchActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_fragmentmine_reward);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row view is built straight from the adapter so its status icon can be checked by the
        // drawable resource it was created from.
        ImageView status = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon_match_status);
        assertEquals(R.drawable.not_capture, shadowOf(status.getDrawable()).getCreatedFromResId());
        list.performItemClick(null, 0, 0);
        // The started intent names the race detail screen and passes the race id as RACE_ID.
        Intent race = startedBy(a);
        assertEquals(RaceDetailActivity.class.getName(), race.getComponent().getClassName());
        assertEquals("1", race.getStringExtra("RACE_ID"));
    }

    @Test
    public void aStaleLoginIsAskedToLogInAgain() {
        login("1");
        // Only the client-side token is replaced, so the server refuses the list request.
        UserInfo.sharedUserInfo().setToken("stale");
        open(MyMatchActivity.class);
        waitFor(() -> "登录异常，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
