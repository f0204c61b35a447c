/*
 * Checks the personal page in two modes, another user's page and the user's own, against the
 * in-process backend whose follows table links a uid to the fid it follows. The tests open the
 * page, wait for its header and its video, follow, fans and honor tabs to fill, then act on it:
 * they toggle follows from the header and from list rows, send a red packet, and delete a video.
 * They also pull a tab down to reload it or up to load more. Some tests stop the server first, or
 * between loads, to check that spinners stop, lists empty and a failed load-more asks again for
 * the same page. The pull helpers call the tab fragments' listeners directly instead of making
 * gestures.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.Fragment.FragmentConcern;
import com.bellevex.juniorstrong.Fragment.FragmentFans;
import com.bellevex.juniorstrong.Fragment.FragmentReward;
import com.bellevex.juniorstrong.Fragment.FragmentVideo;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.Store.Row;

public class PersonPageActivityTest extends AppTest {

    /**
     * The "personalhomepage" extra picks the mode: "otherwaytocenter" with the uid in the
     * "otherwaytocenter" extra shows that user, and "mine" with a null uid shows the logged-in
     * user.
     */
    private static Intent page(String tab, String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonPageActivity.class);
        intent.putExtra("personalhomepage", tab);
        intent.putExtra("otherwaytocenter", uid);
        return intent;
    }

    private static String shown(PersonPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Counts follows rows whose fid is the given id, so following user 2 moves fansOf("2") from 1
     * to 2.
     */
    private int fansOf(String id) {
        return server.store.where("follows", "fid", id).size();
    }

    /** What the tab's layout does at the end of a pull down: its spinner turns and the tab reloads. */
    private static void pullDown(PersonPageActivity page, Class<? extends SwipeRefreshLayout.OnRefreshListener> tab) {
        // Each attached fragment of the given class is driven. Its root view must be a
        // SwipeRefreshLayout, or the cast fails. The spinner is turned on first because onRefresh
        // alone does not show it, and the tests then check that the reload turns it off.
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) {
                ((SwipeRefreshLayout) f.getView()).setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            }
    }

    private static void pullUp(PersonPageActivity page, Class<? extends RefreshLayout.OnLoadListener> tab) {
        // A load-more has no spinner to start, so only the tab's onLoad is called.
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) ((RefreshLayout.OnLoadListener) f).onLoad();
    }

    /** The follow icon the row shows. */
    private static int icon(ListView list, int row, int id) {
        // getCreatedFromResId gives the drawable's resource id, which the tests compare with
        // R.drawable.person_pager_concern and person_pager_concerned.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the follow icons of the first two rows, the second before the first one's reply is in. */
    private static void tapTwoRows(ListView list, int id) {
        // The count is taken before the taps so the wait ends only when both replies have each
        // shown their own toast.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(0).findViewById(id).performClick();
        list.getChildAt(1).findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
    }

    /** The backend comes back after a network failure, with what it held. */
    private void restartServer() throws Exception {
        // The old store is put back after start so rows inserted before the server stopped are
        // still there.
        Store kept = server.store;
        server.start();
        server.store = kept;
    }

    @Test
    public void anotherUsersPageShowsTheUserAndTheFourTabsAndFollows() {
        login("1");
        // User 1 views user 2's page, so the header offers "关注" and the red packet button is
        // shown.
        PersonPageActivity page = open(PersonPageActivity.class, page("otherwaytocenter", "2"));
        View root = page.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("街舞表演\n") && texts(root).contains("舞蹈之星\n"));
        assertEquals("小红", shown(page, R.id.tv_personpage_username));
        assertEquals("女", shown(page, R.id.tv_personpage_sex));
        assertEquals("88", shown(page, R.id.tv_personpage_temperature));
        assertEquals("唱歌跳舞", shown(page, R.id.tv_personpage_sign));
        assertTrue(texts(page.findViewById(R.id.lv_personpage_concern)).contains("小刚"));
        assertTrue(texts(page.findViewById(R.id.lv_personpage_fans)).contains("小刚"));

        assertEquals("关注", shown(page, R.id.tv_personpage_edit));
        page.findViewById(R.id.tv_personpage_edit).performClick();
        // Each tap sends one follow or unfollow. The label flips between "关注" and "已关注", and user
        // 2's fan count goes 1 to 2 and back to 1.
        waitFor(() -> shown(page, R.id.tv_personpage_edit).equals("已关注"));
        assertEquals(2, fansOf("2"));
        page.findViewById(R.id.tv_personpage_edit).performClick();
        waitFor(() -> shown(page, R.id.tv_personpage_edit).equals("关注"));
        assertEquals(1, fansOf("2"));

        // 在关注列表里关注小刚，再在粉丝列表里取消
        ListView concern = (ListView) page.findViewById(R.id.lv_personpage_concern);
        // Row 0 of user 2's follow list is user 11; following from it raises user 11's fans from 1
        // to 2, and the fans list's row 0 icon then removes that follow.
        concern.getChildAt(0).findViewById(R.id.iv_personpage_concern).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, fansOf("11"));
        ListView fans = (ListView) page.findViewById(R.id.lv_personpage_fans);
        fans.getChildAt(0).findViewById(R.id.tv_personpage_concern).performClick();
        waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fansOf("11"));

        page.findViewById(R.id.sendRedPaper).performClick();
        // The red packet screen gets the page owner's uid and name from the loaded profile.
        Intent red = startedBy(page);
        assertEquals(RedPaperActivity.class.getName(), red.getComponent().getClassName());
        assertEquals("2", red.getStringExtra("uid"));
        assertEquals("小红", red.getStringExtra("targetName"));
    }

    @Test
    public void aRedPacketBeforeTheProfileHasComeIsNotStarted() {
        login("1");
        // With the server stopped the profile never arrives, and a red packet tap then starts no
        // screen.
        server.stop();
        PersonPageActivity page = open(PersonPageActivity.class, page("otherwaytocenter", "2"));
        page.findViewById(R.id.sendRedPaper).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void loggedOutFollowAndRedPacketLeadToLogin() {
        // 小刚没有作品、有一条荣誉；页面还没布局好时服务器已经回答（荣誉页曾在此崩溃），各列表照样显示
        ActivityController<PersonPageActivity> controller =
                Robolectric.buildActivity(PersonPageActivity.class, page("otherwaytocenter", "11")).create().start().resume();
        PersonPageActivity page = controller.get();
        waitFor(() -> shown(page, R.id.tv_personpage_username).equals("小刚"));
        controller.visible();
        waitFor(() -> texts(page.findViewById(R.id.lv_personpage_concern)).contains("小红")
                && texts(page.findViewById(R.id.lv_personpage_fans)).contains("小红")
                && texts(page.findViewById(R.id.lv_personpage_reward)).contains("跳绳小能手"));
        // Not logged in, a follow tap opens the login screen and adds no follows row, as the final
        // fan count of 1 shows.
        page.findViewById(R.id.tv_personpage_edit).performClick();
        assertEquals(ActivityLogin.class.getName(), startedBy(page).getComponent().getClassName());
        page.findViewById(R.id.sendRedPaper).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), startedBy(page).getComponent().getClassName());
        assertEquals(1, fansOf("11"));
    }

    @Test
    public void ownPageHidesFollowAndLongPressOffersToDeleteAVideo() {
        login("1");
        // On the user's own page the follow label and the red packet button are hidden.
        PersonPageActivity page = open(PersonPageActivity.class, page("mine", null));
        View root = page.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("我的第一幅画\n") && texts(root).contains("小画家\n"));
        assertEquals("小明", shown(page, R.id.tv_personpage_username));
        assertEquals(View.GONE, page.findViewById(R.id.tv_personpage_edit).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.sendRedPaper).getVisibility());

        ListView videos = (ListView) page.findViewById(R.id.video_lv);
        // The long-click listener is called directly for row 0; the taskid it passes must be a
        // videos row owned by user 1.
        videos.getOnItemLongClickListener().onItemLongClick(videos, videos.getChildAt(0), 0, 0);
        Intent delete = startedBy(page);
        assertEquals(DeleteVideoActivity.class.getName(), delete.getComponent().getClassName());
        assertEquals("1", server.store.get("videos", delete.getStringExtra("taskid")).s("uid"));

        // 关注、粉丝起初为空，荣誉有一条：下拉后都显示新的数据
        server.store.insert("follows", Row.of("uid", "1", "fid", "2"));
        server.store.insert("follows", Row.of("uid", "11", "fid", "1"));
        server.store.insert("honors", Row.of("uid", "1", "honor_name", "跳绳冠军", "honor_pic", "", "honor_time", "1742000000"));
        pullDown(page, FragmentConcern.class);
        pullDown(page, FragmentFans.class);
        pullDown(page, FragmentReward.class);
        waitFor(() -> texts(page.findViewById(R.id.lv_personpage_concern)).contains("小红")
                && texts(page.findViewById(R.id.lv_personpage_fans)).contains("小刚")
                && texts(page.findViewById(R.id.lv_personpage_reward)).contains("跳绳冠军"));
    }

    @Test
    public void aFailedPullOnTheVideoTabStopsTheSpinnerAndSaysSo() {
        login("1");
        PersonPageActivity page = open(PersonPageActivity.class, page("otherwaytocenter", "2"));
        ListView videos = (ListView) page.findViewById(R.id.video_lv);
        waitFor(() -> texts(videos).contains("街舞表演\n"));
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        // the layout shows its spinner when pulled, then asks the tab to reload
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) page.findViewById(R.id.rl_fragmentfoundg_load);
        spinner.setRefreshing(true);
        pullDown(page, FragmentVideo.class);
        waitFor(() -> !spinner.isRefreshing());
        assertTrue(ShadowToast.shownToastCount() > toasts);
        // After the failed reload the video list is left empty.
        assertEquals("", texts(videos));
    }

    @Test
    public void twoFollowTapsBeforeTheRepliesEachToggleTheirOwnRow() {
        // 小红关注了乐动体育和小刚，他们也都关注了小红
        server.store.insert("follows", Row.of("uid", "2", "fid", "31"));
        server.store.insert("follows", Row.of("uid", "31", "fid", "2"));
        login("1");
        PersonPageActivity page = open(PersonPageActivity.class, page("otherwaytocenter", "2"));
        ListView concern = (ListView) page.findViewById(R.id.lv_personpage_concern);
        ListView fans = (ListView) page.findViewById(R.id.lv_personpage_fans);
        waitFor(() -> concern.getChildCount() == 2 && fans.getChildCount() == 2);

        // The second tap is sent before the first reply, so each reply must update its own row:
        // both users end with 2 fans and both icons switch.
        tapTwoRows(concern, R.id.iv_personpage_concern);
        assertEquals(2, fansOf("31"));
        assertEquals(2, fansOf("11"));
        waitFor(() -> icon(concern, 0, R.id.iv_personpage_concern) == R.drawable.person_pager_concerned
                && icon(concern, 1, R.id.iv_personpage_concern) == R.drawable.person_pager_concerned);

        // The fans list is reloaded so its icons show the follows just made before they are tapped
        // off again.
        pullDown(page, FragmentFans.class);
        waitFor(() -> fans.getChildCount() == 2 && icon(fans, 0, R.id.tv_personpage_concern) == R.drawable.person_pager_concerned
                && icon(fans, 1, R.id.tv_personpage_concern) == R.drawable.person_pager_concerned);
        tapTwoRows(fans, R.id.tv_personpage_concern);
        assertEquals(1, fansOf("31"));
        assertEquals(1, fansOf("11"));
        waitFor(() -> icon(fans, 0, R.id.tv_personpage_concern) == R.drawable.person_pager_concern
                && icon(fans, 1, R.id.tv_personpage_concern) == R.drawable.person_pager_concern);
    }

    @Test
    public void aPullDownThatFailsOnTheNetworkStopsTheSpinnerAndEmptiesTheList() {
        PersonPageActivity page = open(PersonPageActivity.class, page("otherwaytocenter", "2"));
        // Each pair holds a tab's list id and its RefreshLayout id.
        int[][] tabs = {{R.id.lv_personpage_concern, R.id.rl_fragmentfriend_load},
                {R.id.lv_personpage_fans, R.id.rl_fragmentfans_load}, {R.id.lv_personpage_reward, R.id.rl_fragmentreward_load}};
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("街舞表演\n")
                && texts(page.findViewById(R.id.lv_personpage_reward)).contains("舞蹈之星"));
        for (int[] tab : tabs) assertEquals(1, ((ListView) page.findViewById(tab[0])).getChildCount());
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        pullDown(page, FragmentConcern.class);
        pullDown(page, FragmentFans.class);
        pullDown(page, FragmentReward.class);
        // One failure toast per tab, three in all.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
        for (int[] tab : tabs) {
            assertFalse(((RefreshLayout) page.findViewById(tab[1])).isRefreshing());
            assertEquals(0, ((ListView) page.findViewById(tab[0])).getChildCount());
        }
    }

    @Test
    public void aPullDownOnAPageOpenedOfflineOnlyStopsTheSpinner() {
        server.stop();
        PersonPageActivity page = open(PersonPageActivity.class, page("otherwaytocenter", "2"));
        // The failed first load shows a toast starting with "shibai--> ". Pulling down then must
        // still leave every spinner off, with no wait needed.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("shibai--> "));
        pullDown(page, FragmentConcern.class);
        pullDown(page, FragmentFans.class);
        pullDown(page, FragmentReward.class);
        for (int id : new int[] {R.id.rl_fragmentfriend_load, R.id.rl_fragmentfans_load, R.id.rl_fragmentreward_load})
            assertFalse(((RefreshLayout) page.findViewById(id)).isRefreshing());
    }

    @Test
    public void aLoadMoreThatFailsOnTheNetworkAsksForTheSamePageAgain() throws Exception {
        // 小红的关注、粉丝和荣誉各有 11 条：第一页 10 条
        for (int i = 0; i < 10; i++) {
            String id = server.store.newUser("1390000000" + i, "", "上海").s("id");
            server.store.insert("follows", Row.of("uid", "2", "fid", id));
            server.store.insert("follows", Row.of("uid", id, "fid", "2"));
            server.store.insert("honors", Row.of("uid", "2", "honor_name", "荣誉" + i, "honor_pic", "", "honor_time", "1742000000"));
        }
        PersonPageActivity page = open(PersonPageActivity.class, page("otherwaytocenter", "2"));
        ListView[] lists = {(ListView) page.findViewById(R.id.lv_personpage_concern),
                (ListView) page.findViewById(R.id.lv_personpage_fans), (ListView) page.findViewById(R.id.lv_personpage_reward)};
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("街舞表演\n")
                && lists[2].getAdapter() != null && lists[2].getAdapter().getCount() == 10);
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        pullUp(page, FragmentConcern.class);
        pullUp(page, FragmentFans.class);
        pullUp(page, FragmentReward.class);
        // The three failed load-mores each toast. Loading again must then ask for the second page,
        // which holds the 11th item; a page counter moved on by the failure would leave the lists
        // at 10.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
        restartServer();
        pullUp(page, FragmentConcern.class);
        pullUp(page, FragmentFans.class);
        pullUp(page, FragmentReward.class);
        for (ListView list : lists) waitFor(() -> list.getAdapter().getCount() == 11);
    }
}
