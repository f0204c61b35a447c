package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.Fragment.FragmentExpensesList;
import com.bellevex.juniorstrong.Fragment.FragmentIncomeList;
import com.bellevex.juniorstrong.R;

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
}
