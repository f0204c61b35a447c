/*
 * Checks that the race-area button of ChildCityActivity brings MainActivity back on its race tab,
 * and that a race listed there opens its detail. MainActivity is built with a controller so it can
 * be stopped while the city screen is in front. It is then restarted and resumed, as happens when
 * the user returns to it.
 */
package com.bellevex.juniorstrong.Fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.bellevex.juniorstrong.Activity.ChildCityActivity;
import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.Activity.RaceDetailActivity;
import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FragmentRaceTest extends AppTest {

    @Test
    public void theRaceAreaTileLandsOnTheRaceTabWhoseRaceOpensItsDetail() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        ChildCityActivity city = open(ChildCityActivity.class);
        c.pause().stop();
        city.findViewById(R.id.raceArea).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(city).getComponent().getClassName());
        // Only after the restart and resume is the main pager expected on page 4.
        c.restart().resume();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.vp_home_mainvp)).getCurrentItem());
        ListView races = (ListView) main.findViewById(R.id.raceLv);
        // The race list is filled from the backend and must hold one race. That race's id, 1, is
        // read back under FragmentRace.EXTRA_NAME_ID.
        waitFor(() -> races.getAdapter().getCount() == 1);
        races.performItemClick(null, 0, 0);
        Intent detail = startedBy(main);
        assertEquals(RaceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra(FragmentRace.EXTRA_NAME_ID));
    }
}
