/*
 * Checks that user 1's institution list shows one school, and that tapping it opens the school's
 * page with school id "1". On that page the title button reads 已加入 once the server has answered.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;

public class MyInstitutionActivityTest extends AppTest {

    @Test
    public void myJoinedInstitutionOpensItsPageShowingMeJoined() {
        login("1");
        MyInstitutionActivity mine = open(MyInstitutionActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.lv);
        waitFor(() -> list.getAdapter() != null && texts(list).equals("阳光少儿艺术学校\n"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent in = startedBy(mine);
        assertEquals("1", in.getStringExtra("school"));
        OrganizationBand band = open(OrganizationBand.class, in);
        Button state = (Button) band.findViewById(R.id.btn_title_right);
        // The button text is set only after the server tells the membership state, so it is waited
        // for.
        waitFor(() -> "已加入".equals(state.getText().toString()));
    }
}
