/*
 * Tests the VIP temperature band list. Ten VIP users are seeded and the band screen is opened with
 * the all_vip_user extra. Once the first page of 10 rows shows, it runs the failed load-more and
 * failed refresh steps of TemperatureCityBandTest.failingLoads.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TemperatureBandActivityTest extends AppTest {

    @Test
    public void failedLoadsOfTheVipBandAreTakenBackAndARefreshEmptiesTheList() throws Exception {
        // Each new user is set to vip "1" so that it belongs to the all_vip_user band.
        for (int i = 0; i < 10; i++) server.store.newUser("1370000000" + i, "", "北京").set("vip", "1");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TemperatureBandActivity.class).putExtra("band", "all_vip_user");
        TemperatureBandActivity band = open(TemperatureBandActivity.class, in);
        ListView list = (ListView) band.findViewById(R.id.lv_temperatureband_listview);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        TemperatureCityBandTest.failingLoads(server, band, list, R.id.rl_tempband_load);
    }
}
