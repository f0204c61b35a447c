/*
 * Drives the school-list and apply-for-institution screens through the test harness against the
 * in-process server's store. The harness opens each activity, and `waitFor` holds until the list
 * or toast reaches the expected state. `startedBy` then reads which screen a click launched. The
 * store seeds one school of its own, so counts here are that school plus whatever a test inserts.
 * Stopping the server is how the failure paths are reached.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.MyViews.OnLoading;
import com.bellevex.juniorstrong.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class CampusStyleActivityTest extends AppTest {

    @Test
    public void institutionsAreListedSearchedAndOpened() {
        // One inserted row plus the seeded school is why the list below waits for exactly 2
        // entries.
        server.store.insert("institutions", Store.Row.of("uid", "1", "name", "星光武术馆", "city", "北京", "logo", ""));
        CampusStyleActivity style = open(CampusStyleActivity.class);
        ListView list = (ListView) style.findViewById(R.id.lv_bangcityselect_listview);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        assertTrue(texts(list).contains("阳光少儿艺术学校\n上海\n"));
        EditText search = (EditText) style.findViewById(R.id.etSearch);
        search.setText("武术");
        // A keyword matches only the inserted name, so the list shrinks to that one row.
        waitFor(() -> texts(list).equals("星光武术馆\n北京\n"));
        search.setText("围棋");
        // A keyword with no match shows the not-found toast and leaves the list empty, not holding
        // the previous results.
        waitFor(() -> ShadowToast.showedToast("没有找到相关学校") && list.getCount() == 0);
        search.setText("");
        // Clearing the search box brings back the unfiltered list with both schools.
        waitFor(() -> list.getCount() == 2);
        // Row 0 is the seeded school, so the band screen gets its id "1" as the school extra and
        // its name as ORG_NAME.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent band = startedBy(style);
        assertEquals(OrganizationBand.class.getName(), band.getComponent().getClassName());
        assertEquals("1", band.getStringExtra("school"));
        assertEquals("阳光少儿艺术学校", band.getStringExtra("ORG_NAME"));
        style.findViewById(R.id.btn_title_right).performClick();
        assertEquals(ApplyForOrgActivity.class.getName(), startedBy(style).getComponent().getClassName());
    }

    @Test
    public void applyingCreatesTheInstitutionAndOpensItsManagement() {
        ApplyForOrgActivity apply = open(ApplyForOrgActivity.class);
        apply.findViewById(R.id.btn_title_right).performClick();
        // Submitting while logged out opens the login screen instead of sending anything.
        assertEquals(ActivityLogin.class.getName(), startedBy(apply).getComponent().getClassName());
        login("1");
        ((EditText) apply.findViewById(R.id.et1)).setText("小明书画院");
        ((EditText) apply.findViewById(R.id.et2)).setText("王老师");
        // Only the first two fields are filled, so the required-field check stops the submit with
        // a toast.
        apply.findViewById(R.id.btn_title_right).performClick();
        assertEquals("带*的信息不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et3)).setText("JG002");
        ((EditText) apply.findViewById(R.id.et4)).setText("北京");
        apply.findViewById(R.id.btn_title_right).performClick();
        Intent campus = startedBy(apply);
        assertEquals(MyCampusActivity.class.getName(), campus.getComponent().getClassName());
        // The "school" extra on the started campus screen is the key of the row the server just
        // created, which lets the test read it back.
        Store.Row made = server.store.get("institutions", campus.getStringExtra("school"));
        assertEquals("小明书画院 王老师 JG002 北京 1", made.s("name") + " " + made.s("contacts") + " "
                + made.s("institution_number") + " " + made.s("city") + " " + made.s("uid"));
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchShowsOnlyTheLastTextsSchoolsAndLoadsNoUnfilteredPageBelowThem() {
        for (int i = 0; i < 15; i++)
            server.store.insert("institutions", Store.Row.of("uid", "1", "name", "星光武术馆" + i, "city", "北京", "logo", ""));
        CampusStyleActivity style = open(CampusStyleActivity.class);
        ListView list = (ListView) style.findViewById(R.id.lv_bangcityselect_listview);
        // There are 16 schools on the server (the seeded one plus these 15), yet 15 are shown, so
        // the first page ends at 15.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 15);
        EditText search = (EditText) style.findViewById(R.id.etSearch);
        search.setText("星");
        // Two searches are typed back to back; only the second one's single match may remain.
        search.setText("星光武术馆14");
        waitFor(() -> list.getCount() > 0);
        // The extra 500 ms gives a late answer to the first search time to arrive and overwrite
        // the list if it were going to.
        settle(500);
        assertEquals("星光武术馆14\n北京\n", texts(list));
        // the first-use prompt is tapped away, then a pull-up under the search results
        style.findViewById(R.id.prompt_layout).performClick();
        // The negative offset is an upward drag on the list, the gesture that asks for the next
        // page.
        touch(style, list, -150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(500);
        // Still one row: the pull-up under a search neither appended an unfiltered page nor
        // replaced the search result.
        assertEquals(1, list.getCount());
    }

    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        CampusStyleActivity style = open(CampusStyleActivity.class);
        ListView list = (ListView) style.findViewById(R.id.lv_bangcityselect_listview);
        // With no insert, the seeded school is the only row.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        server.stop();
        OnLoading refresh = (OnLoading) style.findViewById(R.id.refresh_view);
        // a pull-down shows the spinner and starts the refresh
        refresh.setRefreshing(true);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called directly, as a finished pull-down gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(refresh.isRefreshing());
        // After the failed reload the spinner is off, one error toast was shown, and the list is
        // left empty.
        assertEquals(0, list.getCount());
    }

    @Test
    public void aFailedApplicationIsToldToTheUser() {
        login("1");
        ApplyForOrgActivity apply = open(ApplyForOrgActivity.class);
        ((EditText) apply.findViewById(R.id.et1)).setText("小明书画院");
        ((EditText) apply.findViewById(R.id.et2)).setText("王老师");
        ((EditText) apply.findViewById(R.id.et3)).setText("JG002");
        // The city field stays empty here, yet the request still goes out, so the required-field
        // check does not cover it.
        server.stop();
        apply.findViewById(R.id.btn_title_right).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // The connection error's own text is passed through to the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Connection refused"));
    }
}
