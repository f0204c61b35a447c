/*
 * Tests the message centre: listing, marking read, replying, opening the sender's page, deleting
 * one or all messages, and the empty, error-page, failed-load and refused-refresh cases. Two
 * static helpers reach into the backend and are used from other test classes as well. route swaps
 * a path's handler through the server's private routes map. restart starts a stopped server again
 * while keeping its store.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Api;
import server.BackendServer;
import server.Store;
import server.Store.Row;

public class MessageCenterActivityTest extends AppTest {

    /** The backend answers the path with this from now on (a String is served as an HTML page); gives back the old answer. */
    @SuppressWarnings("unchecked")
    static Api route(BackendServer server, String path, Api api) throws Exception {
        Field routes = BackendServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        // Map.put returns the previous handler, or null if there was none, so a caller can put it
        // back later.
        return ((Map<String, Api>) routes.get(server)).put(path, api);
    }

    /** The stopped backend is reachable again, holding what it held. */
    static void restart(BackendServer server) throws Exception {
        // The store is held across start() and set back afterwards, so the rows the test set up
        // are still there.
        Store held = server.store;
        server.start();
        server.store = held;
    }

    private ListView openList(MessageCenterActivity center) {
        ListView lv = (ListView) center.findViewById(R.id.lv);
        // Waits until both seeded messages show, since the list loads asynchronously.
        waitFor(() -> texts(lv).contains("你的画真好看\n") && texts(lv).contains("一起去跳绳吧\n"));
        return lv;
    }

    @Test
    public void messagesAreListedMarkedReadRepliedAndLeadToTheSender() {
        login("1");
        MessageCenterActivity center = open(MessageCenterActivity.class);
        ListView lv = openList(center);
        assertTrue(texts(lv).contains("小红\n"));
        // Opening the list must mark message 1 as done on the server; the wait allows for that
        // request to arrive.
        waitFor(() -> server.store.get("messages", "1").s("did").equals("1"));

        lv.getChildAt(0).findViewById(R.id.logoIv).performClick();
        Intent sender = startedBy(center);
        assertEquals(PersonPageActivity.class.getName(), sender.getComponent().getClassName());
        assertEquals("2", sender.getStringExtra("otherwaytocenter"));

        // Tapping a row opens the reply box. An empty reply is refused with a toast before any
        // request is sent.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        center.findViewById(R.id.ib_video_comment).performClick();
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) center.findViewById(R.id.mDetailsContentEt)).setText("谢谢你");
        center.findViewById(R.id.ib_video_comment).performClick();
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reply is looked up by its text and must carry uid 2 and uidb 1.
        Row reply = server.store.first("messages", "neir", "谢谢你");
        assertEquals("2", reply.s("uid"));
        assertEquals("1", reply.s("uidb"));
    }

    @Test
    public void oneMessageOrAllAreDeleted() {
        login("1");
        MessageCenterActivity center = open(MessageCenterActivity.class);
        ListView lv = openList(center);
        // A long press on the first row asks for deletion, passing that message's id as taskid.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        Intent ask = startedBy(center);
        assertEquals("1", ask.getStringExtra("taskid"));
        DeleteMessageActivity delete = open(DeleteMessageActivity.class, ask);
        delete.findViewById(R.id.tv_delete_del).performClick();
        waitFor(delete::isFinishing);
        // RESULT_OK tells the list that the message was really deleted on the server.
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertNull(server.store.get("messages", "1"));

        center.findViewById(R.id.btn_title_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming delete-all must reopen the centre and remove every message with uid 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MessageCenterActivity.class.getName(), startedBy(center).getComponent().getClassName());
        assertTrue(server.store.where("messages", "uid", "1").isEmpty());
    }

    @Test
    public void noMessagesIsSaid() {
        // User 11 has no messages, so the first load ends with the no-more toast.
        login("11");
        open(MessageCenterActivity.class);
        waitFor(() -> "没有更多消息了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anErrorPageOrAFailedLoadStopsTheSpinnerAndTheSamePageIsAskedAgain() throws Exception {
        login("1");
        // Ten added messages fill the first load. A later load brings the two seeded ones, for 12
        // in all.
        for (int i = 0; i < 10; i++) server.store.insert("messages", Row.of("uid", "1", "uidb", "2", "neir", "消息" + i, "did", "1"));
        MessageCenterActivity center = open(MessageCenterActivity.class);
        ListView lv = (ListView) center.findViewById(R.id.lv);
        waitFor(() -> lv.getCount() == 10);
        RefreshLayout refresh = (RefreshLayout) center.findViewById(R.id.rl_messagelist_load);
        // An HTML error page in place of the list's answer must stop the spinner and keep the 10
        // rows.
        Api list = route(server, "/port/msg/show_list", req -> "<html><body>502 Bad Gateway</body></html>");
        refresh.setRefreshing(true);
        center.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(10, lv.getCount());
        // The real handler is restored before the server is stopped, so the next load fails only
        // by connection.
        route(server, "/port/msg/show_list", list);
        server.stop();
        center.onLoad();
        // The failed load must toast. After restart the same page is asked for again and adds the
        // 2 remaining rows.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        restart(server);
        center.onLoad();
        waitFor(() -> lv.getCount() == 12);
    }

    @Test
    public void aRefreshTheServerRefusesLeavesNoStaleRows() {
        login("1");
        MessageCenterActivity center = open(MessageCenterActivity.class);
        ListView lv = openList(center);
        // A refresh that the server refuses must still clear the rows already shown.
        server.store.get("users", "1").set("token", "other");
        center.onRefresh();
        waitFor(() -> lv.getCount() == 0);
    }

    @Test
    public void deletingAMessageTheServerNoLongerHasIsNotReportedDone() {
        login("1");
        // No message 99 exists. Deleting it must end with RESULT_CANCELED and a toast instead of
        // reporting success.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), DeleteMessageActivity.class).putExtra("taskid", "99");
        DeleteMessageActivity delete = open(DeleteMessageActivity.class, ask);
        delete.findViewById(R.id.tv_delete_del).performClick();
        waitFor(delete::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(delete).getResultCode());
        assertEquals("消息不存在", ShadowToast.getTextOfLatestToast());
    }
}
