/*
 * Searches users within one race, identified by the rcode passed in the mark4searchracecity intent
 * extra, and opens a tapped user's page. The search icon clears userList, refreshes any existing
 * adapter and calls searchFromNet. That method POSTs query, count and rcode to the race user
 * endpoint. On success each data entry becomes an SROfUserInfo in userList and a new adapter is
 * installed. onItemClick reads the same userList, so a tap at position n opens the n-th user of
 * the last result.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.MyViews.DialogMask;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.CommonAdapter;
import com.bellevex.juniorstrong.Utils.KeywordColorSpan;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.Utils.ViewHolder;
import com.bellevex.juniorstrong.bean.SROfUserInfo;
import com.bellevex.juniorstrong.bean.StandardISLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按赛事编码(rcode)搜索用户
 */
public class SearchUserFromRaceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditText etSearch;
    private ImageView ivSearchBtn;
    private LinearLayout mBack;
    private ListView resultListView;
    /**
     * Race-scoped user endpoint, appended to the fixed base URL.
     */
    private String user = "/search/foruser_race"; //接口
    private String query = "";
    private DialogMask dialog = new DialogMask();

    private SROfUserInfo sUserinfo = null;
    private List<SROfUserInfo> userList = new ArrayList<>();

    private CommonAdapter<SROfUserInfo> userAdapter = null;
    /**
     * Never null after onCreate: a missing extra becomes the empty string, so makeParams always
     * has a string to send.
     */
    private String rcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        rcode = getIntent().getStringExtra("mark4searchracecity");
        // getStringExtra returns null when the launcher set no such extra; this fallback keeps
        // rcode a string.
        if (rcode == null) {
            rcode = "";
        }
        initViews();
    }

    public void initViews() {
        etSearch = (EditText) findViewById(R.id.et_navigation_search);
        ivSearchBtn = (ImageView) findViewById(R.id.iv_navigation_search);
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        resultListView = (ListView) findViewById(R.id.lv_search_result);
        resultListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        resultListView.setOnItemClickListener(this);
        resultListView.setDivider(null);
        mBack.setVisibility(View.VISIBLE);
        ivSearchBtn.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_title_left:
                finish();
                break;
            case R.id.iv_navigation_search: //搜索按钮
                // Trimmed, so spaces alone count as empty and get a toast.
                query = etSearch.getText().toString().trim();
                if (query.equals("")) {
                    ToastUtil.shortToast(this, "搜索内容不能为空");
                    return;
                }
                // A single question mark ends the click without any request or message.
                if (query.equals("?")) {
                    return;
                }
                // Emptied before each request so that new results replace the old ones; the list is told at once.
                userList.clear();
                // Null before the first success, when no adapter is on the list to refresh.
                if (userAdapter != null) {
                    userAdapter.notifyDataSetChanged();
                }
                searchFromNet(); //从网络请求搜索数据
                dialog.show(this, "正在搜索....");
                break;
        }
    }

    public void searchFromNet() {
        HttpUtils http = new HttpUtils();
        // A fresh client for each search, with a 20000 ms timeout, 10 threads and UTF-8 decoding.
        http.configTimeout(20 * 1000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8"); //编码
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.sample-host.example/index.php/port" + user,
                makeParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Hides the mask and shows the callback's error text as a toast.
                        dialog.dismiss();
                        ToastUtil.shortToast(SearchUserFromRaceActivity.this, arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Gson json = new Gson();
                        StandardISLBean bean = json.fromJson(arg0.result, StandardISLBean.class);
                        // Appends to userList, which onClick emptied, so the list holds only this
                        // response's users.
                        for (int i = 0; i < bean.getData().size(); i++) {
                            sUserinfo = new SROfUserInfo();
                            Map2BeanUtil.map2Bean(bean.getData().get(i), sUserinfo);
                            userList.add(sUserinfo);
                        }
                        // Rows use item_search_user. Name and nickname pass through
                        // KeywordColorSpan with query, which is read when each row is drawn.
                        userAdapter = new CommonAdapter<SROfUserInfo>(SearchUserFromRaceActivity.this, userList, R.layout.item_search_user) {
                            @Override
                            public void convert(ViewHolder holder, SROfUserInfo t) {
                                holder.setSpanText(R.id.tv_search_userid, KeywordColorSpan.changeKeywordColor(t.getName(), query));
                                holder.setSpanText(R.id.tv_search_name, KeywordColorSpan.changeKeywordColor(t.getNichen(), query));
                                holder.setImageByUrl(R.id.iv_search_logo, t.getLogo());
                            }
                        };
                        resultListView.setAdapter(userAdapter);
                        LogTools.e("sssssssssssssssss", arg0.result);
                        dialog.dismiss();
                        return;

                    }
                });
    }

    private RequestParams makeParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("query", query );
        // count is fixed at 999, and rcode scopes the search to the race; rcode is the empty
        // string when the launcher gave none.
        requestParams.addBodyParameter("count", "999");
        requestParams.addBodyParameter("rcode", rcode);
        return requestParams;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
            // The user id goes under otherwaytocenter, and personalhomepage names that key as the
            // mode for PersonPageActivity.
            intent.putExtra("personalhomepage", "otherwaytocenter");
            intent.putExtra("otherwaytocenter", userList.get(position).getId());
            intent.setClass(this, PersonPageActivity.class);
            startActivity(intent);
    }
}
