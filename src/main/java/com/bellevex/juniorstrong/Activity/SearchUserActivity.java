/*
 * Searches users by a typed query and lists them, opening a user's page on tap. The search icon
 * clears userList and calls searchFromNet, which POSTs the query with count 999 to the user search
 * endpoint. On success it maps each data entry into an SROfUserInfo and installs a new adapter
 * over userList. onItemClick indexes the same userList, so positions match the rows of the last
 * successful search.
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
 * 搜索用户
 */
public class SearchUserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditText etSearch;
    private ImageView ivSearchBtn;
    private LinearLayout mBack;
    private ListView resultListView;
    /**
     * The only endpoint used; it is appended to the fixed base URL.
     */
    private String user = "/search/foruser"; //接口
    private String query = "";
    private DialogMask dialog = new DialogMask();

    private SROfUserInfo sUserinfo = null;
    private List<SROfUserInfo> userList = new ArrayList<>();

    private CommonAdapter<SROfUserInfo> userAdapter = null;
    /**
     * Placeholder text taken from the launching intent's hintText extra.
     */
    private String hintText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        // Read before initViews, which applies it as the search box hint.
        hintText = getIntent().getStringExtra("hintText");
        initViews();
    }

    public void initViews() {
        etSearch = (EditText) findViewById(R.id.et_navigation_search);
        etSearch.setHint(hintText);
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
                // Trimmed, so a box holding only whitespace is refused like an empty one.
                query = etSearch.getText().toString().trim();
                if (query.equals("")) {
                    ToastUtil.shortToast(this, "搜索内容不能为空");
                    return;
                }
                // A lone question mark returns quietly, without a request.
                if (query.equals("?")) {
                    return;
                }
                userList.clear();
                searchFromNet(); //从网络请求搜索数据
                dialog.show(this, "正在搜索....");
                break;
        }
    }

    public void searchFromNet() {
        HttpUtils http = new HttpUtils();
        // A new client for each search, with a 20000 ms timeout, 10 threads and UTF-8 response
        // text.
        http.configTimeout(20 * 1000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8"); //编码
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.sample-host.example/index.php/port" + user,
                makeParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Only hides the mask; no message is shown.
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Gson json = new Gson();
                        StandardISLBean bean = json.fromJson(arg0.result, StandardISLBean.class);
                        // Each entry of data becomes a fresh SROfUserInfo appended to userList;
                        // sUserinfo just holds the one being filled.
                        for (int i = 0; i < bean.getData().size(); i++) {
                            sUserinfo = new SROfUserInfo();
                            Map2BeanUtil.map2Bean(bean.getData().get(i), sUserinfo);
                            userList.add(sUserinfo);
                        }
                        // Rows use item_search_user: name and nickname each go through
                        // KeywordColorSpan with the current query, and the logo URL fills the
                        // image.
                        userAdapter = new CommonAdapter<SROfUserInfo>(SearchUserActivity.this, userList, R.layout.item_search_user) {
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
        // Besides the query, count is always sent as the string 999.
        requestParams.addBodyParameter("count", "999");
        return requestParams;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
            // Same extras as the other search screens: the mode tag personalhomepage =
            // otherwaytocenter, and the user id under otherwaytocenter.
            intent.putExtra("personalhomepage", "otherwaytocenter");
            intent.putExtra("otherwaytocenter", userList.get(position).getId());
            intent.setClass(this, PersonPageActivity.class);
            startActivity(intent);
    }
}
