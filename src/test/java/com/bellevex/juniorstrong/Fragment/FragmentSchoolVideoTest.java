/*
 * Tests the school video list of OrganizationBand opened for school 1. schoolVideo() inserts one
 * video into the store before the screen opens. videos() finds the FragmentSchoolVideo among the
 * activity's fragments and returns its list. The screen asks through a dialog before playing, and
 * playback is checked by reading the path its VideoView's player was given. A like is counted only
 * once for the same user.
 */
package com.bellevex.juniorstrong.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.juniorstrong.Activity.OrganizationBand;
import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class FragmentSchoolVideoTest extends AppTest {
    /**
     * Both tests expect this exact URL as the played path, so the inserted row must carry it.
     */
    private static final String VURL = Store.UPLOADS + "v1.mp4";

    private static ListView videos(OrganizationBand band) {
        for (Fragment f : band.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentSchoolVideo) return (ListView) f.getView().findViewById(R.id.wallet_incomeLv);
        return null;
    }

    private Store.Row schoolVideo() {
        // The row starts with 3 likes, so one like must show 4 on screen and in the stored row.
        return server.store.insert("videos", Store.Row.of("uid", "2", "taskid", "154", "sch_id", "1", "title", "校园舞蹈", "describe", "",
                "pic", Store.UPLOADS + "v1.png", "vurl", VURL, "zanhits", "3", "share", "0", "view", "9"));
    }

    private static OrganizationBand band() {
        return open(OrganizationBand.class, new Intent(RuntimeEnvironment.getApplication(), OrganizationBand.class).putExtra("school", "1"));
    }

    @Test
    public void theSchoolsVideoPlaysAndALikeCountsOnce() {
        Store.Row v = schoolVideo();
        login("1");
        OrganizationBand band = band();
        TextView title = (TextView) band.findViewById(R.id.tv_video_username), zan = (TextView) band.findViewById(R.id.zanNumTv);
        // Both the title and the play dialog come after the backend answers, so the test waits for
        // the two together.
        waitFor(() -> "校园舞蹈".equals(title.getText().toString()) && ShadowDialog.getLatestDialog() != null);
        ListView list = videos(band);
        assertTrue(texts(list).contains("校园舞蹈"));
        Dialog wifi = ShadowDialog.getLatestDialog();
        withText(wifi.getWindow().getDecorView(), "确定播放").performClick();
        assertEquals(VURL, videoPath((VideoView) band.findViewById(R.id.surface_view)));

        band.findViewById(R.id.ib_video_support).performClick();
        waitFor(() -> "4".equals(zan.getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // After the like the list still holds one video and the stored row reads 4, so the like
        // updated the existing row rather than adding one.
        settle(1000);
        assertEquals(1, list.getCount());
        assertEquals("4", v.s("zanhits"));
        // A second like by the same user brings a refusal toast and leaves the count at 4.
        band.findViewById(R.id.ib_video_support).performClick();
        waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", zan.getText().toString());
    }

    @Test
    public void aVideoTappedAfterTheFirstPlayWasCancelledPlays() {
        schoolVideo();
        OrganizationBand band = band();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Cancelling the first dialog must not block playback: tapping the row later opens a new
        // dialog, whose play button starts the same URL.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
        ListView list = videos(band);
        list.performItemClick(list.getChildAt(0), 0, 0);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定播放").performClick();
        assertEquals(VURL, videoPath((VideoView) band.findViewById(R.id.surface_view)));
    }
}
