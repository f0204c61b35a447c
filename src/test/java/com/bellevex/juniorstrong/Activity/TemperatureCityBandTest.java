/*
 * Tests the city ranking screen and a single city's user band against the backend. One test seeds
 * a high-scoring user in a city, checks that the city ranks first, and checks that tapping it
 * opens that city's band. The other tests seed users in one city and page through
 * TemperatureCityBand. failingLoads is a shared scenario for any activity that listens both for
 * refreshes and for load-more, so it takes the list and the refresh layout id of the screen under
 * test.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

public class TemperatureCityBandTest extends AppTest {

    /**
     * A load-more that fails says so and asks for the same page once the backend is back (12 rows in all);
     * a refresh that fails stops its spinner and leaves no old row under the finger.
     */
    static <T extends Activity & SwipeRefreshLayout.OnRefreshListener & RefreshLayout.OnLoadListener> void failingLoads(
            BackendServer server, T band, ListView list, int refreshId) throws Exception {
        // The refresh layout is looked up by the id the caller passes, because each band screen
        // uses its own id.
        RefreshLayout refresh = (RefreshLayout) band.findViewById(refreshId);
        server.stop();
        // The first load-more runs while the server is stopped, so exactly one toast should appear
        // and the list keeps its first page.
        band.onLoad();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        MessageCenterActivityTest.restart(server);
        // After the restart a second load-more must fetch the page that failed. In the city test,
        // 10 rows plus a second page of 2 reach 12, which shows no page was skipped or repeated.
        band.onLoad();
        waitFor(() -> list.getCount() == 12);
        server.stop();
        // The spinner is switched on by hand because onRefresh is called directly rather than
        // through a pull gesture; the wait below checks that the failed refresh turns it off.
        refresh.setRefreshing(true);
        band.onRefresh();
        touch(band, list, -300);
        waitFor(() -> !refresh.isRefreshing());
        // getChildCount counts only the rows laid out on screen, so zero means no old row is left
        // under the finger after the drag.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void theCitiesAreRankedAndOneOpensItsBand() {
        // A zanhits of 1000 is meant to put this user's city ahead of the cities of the users
        // already in the store.
        server.store.newUser("13800000009", "", "杭州").set("zanhits", "1000");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BandCitySelectActivity.class).putExtra("band", "city");
        BandCitySelectActivity select = open(BandCitySelectActivity.class, in);
        ListView list = (ListView) select.findViewById(R.id.lv_bangcityselect_listview);
        waitFor(() -> list.getAdapter() != null && texts(list).startsWith("杭州\n"));
        // The other cities must still be listed; they come from users already in the store, not
        // from this test.
        assertTrue(texts(list).contains("北京\n") && texts(list).contains("上海\n"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent band = startedBy(select);
        assertEquals(TemperatureCityBand.class.getName(), band.getComponent().getClassName());
        assertEquals("杭州", band.getStringExtra("city"));
        // The title bar's right button is a separate path, and it must start the organisation
        // application screen.
        select.findViewById(R.id.btn_title_right).performClick();
        assertEquals(ApplyForOrgActivity.class.getName(), startedBy(select).getComponent().getClassName());
    }

    @Test
    public void aCitysUsersAreRankedAndTheEmptyPageAfterAFullOneEndsTheList() {
        // User i gets zanhits i, so the list must run from 杭9 down to 杭0; the expected prefix
        // covers the top two rows with their scores, 9 and 8.
        for (int i = 0; i < 10; i++) server.store.newUser("1390000000" + i, "", "杭州").set("nichen", "杭" + i).set("zanhits", i);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TemperatureCityBand.class).putExtra("city", "杭州");
        TemperatureCityBand band = open(TemperatureCityBand.class, in);
        ListView list = (ListView) band.findViewById(R.id.lv_temperatureband_cityband);
        waitFor(() -> list.getAdapter() != null && texts(list).startsWith("杭9\n体温\n9\n杭8\n体温\n8\n"));
        assertEquals(10, list.getCount());
        // Ten users fill exactly one page, so this load-more gets an empty page and the count must
        // stay at 10.
        band.onLoad();
        settle(1500);
        assertEquals(10, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the top row must open that user's page, identified by the store id of the user
        // whose zanhits is 9.
        assertEquals(server.store.userByName("13900000009").s("id"), startedBy(band).getStringExtra("otherwaytocenter"));
    }

    @Test
    public void failedLoadsOfACityAreTakenBackAndARefreshEmptiesTheList() throws Exception {
        // Twelve users give a full first page of 10 and a second page of 2, which makes the 12
        // rows failingLoads waits for.
        for (int i = 0; i < 12; i++) server.store.newUser("1390000001" + i, "", "杭州");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TemperatureCityBand.class).putExtra("city", "杭州");
        TemperatureCityBand band = open(TemperatureCityBand.class, in);
        ListView list = (ListView) band.findViewById(R.id.lv_temperatureband_cityband);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        failingLoads(server, band, list, R.id.rl_cityband_load);
    }
}
