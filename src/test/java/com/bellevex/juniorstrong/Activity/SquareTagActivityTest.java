/*
 * Loads a tag's list from the "url" extra, then stops the server and starts a refresh. The spinner
 * must stop and exactly one toast must appear.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SquareTagActivityTest extends AppTest {

    @Test
    public void aFailedRefreshStopsTheSpinnerAndSaysSo() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SquareTagActivity.class)
                .putExtra("url", "https://www.app-server.example/index.php/port/task/user_show?tid=10").putExtra("title", "酷舞空间");
        SquareTagActivity square = open(SquareTagActivity.class, in);
        waitFor(() -> texts(square.findViewById(R.id.lv_squaretag_listview)).contains("街舞表演\n"));
        RefreshLayout refresh = (RefreshLayout) square.findViewById(R.id.rl_squaretag_load);
        server.stop();
        // The spinner is turned on first, as a pull-down would do, and onRefresh is then called
        // directly.
        refresh.setRefreshing(true);
        square.onRefresh();
        waitFor(() -> !refresh.isRefreshing() && ShadowToast.shownToastCount() == 1);
    }
}
