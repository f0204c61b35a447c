/*
 * Tests the wallet screen's income and expense lists; each list is held in its own fragment and
 * found by list. Records are inserted straight into the store for user 1, plus one for user 2, so
 * the lists must show only the logged-in user's rows. pullUp drags past the end of a list and then
 * advances the main looper by two seconds, past the 1.5 s delay before the next page is asked for.
 * This drives load-more without real waiting.
 */
package com.bellevex.juniorstrong.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.Fragment.FragmentExpensesList;
import com.bellevex.juniorstrong.Fragment.FragmentIncomeList;
import com.bellevex.juniorstrong.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class WalletActivityTest extends AppTest {

    private void record(String uid, String dir, String kind, String nums, String title) {
        server.store.insert("wallet_records", Store.Row.of("uid", uid, "dir", dir, "kind", kind, "nums", nums,
                "title", title, "addtime", Store.now()));
    }

    private static View list(WalletActivity a, Class<?> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView().findViewById(R.id.wallet_incomeLv);
        throw new AssertionError(type);
    }

    /** A pull up at the end of the list; the next page is asked for 1.5 s later. */
    private static void pullUp(Activity a, View list) {
        touch(a, list, -300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static WalletActivity wallet() {
        return open(WalletActivity.class, new Intent().putExtra("TITLE_NAME", "我的钱包"));
    }

    @Test
    public void incomeAndExpensesShowTheUsersRecords() {
        login("1");
        record("1", "in", "gift", "10", "奖杯");
        record("1", "in", "红包", "5", "来自小红的红包");
        record("1", "out", "课程", "99", "少儿街舞入门");
        record("2", "out", "红包", "7", "小明");
        WalletActivity a = wallet();
        // Each row is matched in full by a regex, with the middle line left open. The gift record
        // shows a fixed gift label and its own unit, and the red packet shows its title and yuan.
        // User 2's record must not appear in either list.
        waitFor(() -> texts(list(a, FragmentIncomeList.class)).matches("来自小红的红包\n.*\n\\+5  元\n领取礼物\n.*\n\\+10  童乐币\n"));
        a.findViewById(R.id.rb_wallet_expenses).performClick();
        waitFor(() -> texts(list(a, FragmentExpensesList.class)).matches("课程\n.*\n-99元\n"));
    }

    @Test
    public void withoutRecordsTheServersMessageIsShown() {
        login("2");
        wallet();
        waitFor(() -> "暂无更多记录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLoadMoreThatFailsOnTheNetworkAsksForTheSamePageAgain() throws Exception {
        login("1");
        for (int i = 1; i <= 11; i++) {
            // Eleven records are seeded in each direction: a full first page of 10 in both lists,
            // and one row left for a second page.
            record("1", "in", "红包", "" + i, "红包" + i);
            record("1", "out", "课程", "" + i, "课程" + i);
        }
        WalletActivity a = wallet();
        ListView income = (ListView) list(a, FragmentIncomeList.class), expenses = (ListView) list(a, FragmentExpensesList.class);
        waitFor(() -> income.getAdapter() != null && income.getCount() == 10 && expenses.getAdapter() != null && expenses.getCount() == 10);
        // With the server stopped, both pull-ups fail, and each adds one toast.
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        pullUp(a, income);
        a.findViewById(R.id.rb_wallet_expenses).performClick();
        pullUp(a, expenses);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        // 网络恢复后再上拉：要的还是第 2 页
        Store kept = server.store;
        server.start();
        server.store = kept;
        pullUp(a, expenses);
        a.findViewById(R.id.rb_wallet_income).performClick();
        pullUp(a, income);
        // A count of 11 in each list shows that each retry asked for page 2 and not page 3.
        waitFor(() -> income.getCount() == 11 && expenses.getCount() == 11);
    }
}
