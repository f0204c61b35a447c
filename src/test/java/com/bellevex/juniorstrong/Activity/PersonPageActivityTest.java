package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.Fragment.FragmentConcern;
import com.bellevex.juniorstrong.Fragment.FragmentFans;
import com.bellevex.juniorstrong.Fragment.FragmentReward;
import com.bellevex.juniorstrong.Fragment.FragmentVideo;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store.Row;

public class PersonPageActivityTest extends AppTest {

    private static Intent page(String tab, String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonPageActivity.class);
        intent.putExtra("personalhomepage", tab);
        intent.putExtra("otherwaytocenter", uid);
        return intent;
    }

    private static String shown(PersonPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int fansOf(String id) {
        return server.store.where("follows", "fid", id).size();
    }

    private static void pullDown(PersonPageActivity page, Class<? extends SwipeRefreshLayout.OnRefreshListener> tab) {
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
    }

    @Test
    public void anotherUsersPageShowsTheUserAndTheFourTabsAndFollows() {
        login("1");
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
        waitFor(() -> shown(page, R.id.tv_personpage_edit).equals("已关注"));
        assertEquals(2, fansOf("2"));
        page.findViewById(R.id.tv_personpage_edit).performClick();
        waitFor(() -> shown(page, R.id.tv_personpage_edit).equals("关注"));
        assertEquals(1, fansOf("2"));

        // 在关注列表里关注小刚，再在粉丝列表里取消
        ListView concern = (ListView) page.findViewById(R.id.lv_personpage_concern);
        concern.getChildAt(0).findViewById(R.id.iv_personpage_concern).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, fansOf("11"));
        ListView fans = (ListView) page.findViewById(R.id.lv_personpage_fans);
        fans.getChildAt(0).findViewById(R.id.tv_personpage_concern).performClick();
        waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, fansOf("11"));

        page.findViewById(R.id.sendRedPaper).performClick();
        Intent red = startedBy(page);
        assertEquals(RedPaperActivity.class.getName(), red.getComponent().getClassName());
        assertEquals("2", red.getStringExtra("uid"));
        assertEquals("小红", red.getStringExtra("targetName"));
    }

    @Test
    public void aRedPacketBeforeTheProfileHasComeIsNotStarted() {
        login("1");
        server.stop();
        PersonPageActivity page = open(PersonPageActivity.class, page("otherwaytocenter", "2"));
        page.findViewById(R.id.sendRedPaper).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void loggedOutFollowAndRedPacketLeadToLogin() {
        // 小刚没有作品、有一条荣誉；页面还没布局好时服务器已经回答（荣誉页曾在此崩溃）
        ActivityController<PersonPageActivity> controller =
                Robolectric.buildActivity(PersonPageActivity.class, page("otherwaytocenter", "11")).create().start().resume();
        PersonPageActivity page = controller.get();
        waitFor(() -> shown(page, R.id.tv_personpage_username).equals("小刚"));
        controller.visible();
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
        PersonPageActivity page = open(PersonPageActivity.class, page("mine", null));
        View root = page.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("我的第一幅画\n") && texts(root).contains("小画家\n"));
        assertEquals("小明", shown(page, R.id.tv_personpage_username));
        assertEquals(View.GONE, page.findViewById(R.id.tv_personpage_edit).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.sendRedPaper).getVisibility());

        ListView videos = (ListView) page.findViewById(R.id.video_lv);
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
        assertEquals("", texts(videos));
    }
}
