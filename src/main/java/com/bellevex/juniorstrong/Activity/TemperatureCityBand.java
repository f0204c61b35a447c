/*
 * Shows a paged ranking of the users of one city, taken from the "city" intent extra, with
 * pull-to-refresh and load-more. onCreate wires the title bar and RefreshLayout and calls
 * loadData. The list view is configured and given a new adapter only when the handler gets message
 * 200 after a successful first page. Later pages append to vipItemList and notify the adapter. A
 * failed request or a non-200 reply stops the indicators and rolls page back, and only a failed
 * request shows a toast. Tapping a row opens PersonPageActivity for that user.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.StandardISLBean;
import com.bellevex.juniorstrong.bean.VIPUserInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//温度榜城市界面
public class TemperatureCityBand extends BaseActivity
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private LinearLayout mBack;
    private ListView listView;
    private String city;
    private Intent intent;
    private RefreshLayout refresh;
    /**
     * Replaced each time initViews runs, which is after every successful first page.
     */
    private MyAdapter mAdapter = new MyAdapter();
    /**
     * Shared by the adapter, onItemClick and the callbacks; replies append to it, and only
     * onRefresh empties it.
     */
    private List<VIPUserInfoBean> vipItemList = new ArrayList<VIPUserInfoBean>();
    /**
     * Starts at 1. onLoad adds one, onRefresh resets it to 1, and each failed or non-200 reply
     * takes one away.
     */
    private int page = 1; // 判断请求服务器上哪页数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_cityband);
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sent as the city query parameter on every page request.
        city = getIntent().getStringExtra("city");
        refresh = (RefreshLayout) findViewById(R.id.rl_cityband_load);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadListener(this);
        listView = (ListView) findViewById(R.id.lv_temperatureband_cityband);
        loadData();
    }

    /**
     * Runs on each successful page-1 reply, both the first load and each refresh, so a fresh
     * adapter over the same list is attached and the list settings are applied again.
     */
    private void initViews() {
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
    }

    // 联网请求
    private void loadData() {
        // 联网请求，获取数据
        HttpUtils http = new HttpUtils();
        // Timeout is 5000 ms.
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");

        // The endpoint is fixed; city and page vary through makeParams, which reads page when
        // loadData is called.
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.rankapp.example/index.php/port/rank/user_of_city", makeParams(),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Stops both indicators and rolls back page so the same page is requested
                        // next, then toasts the library's failure message.
                        refresh.setLoading(false);
                        refresh.setRefreshing(false);
                        page--;
                        ToastUtil.shortToast(TemperatureCityBand.this.getApplicationContext(), arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 使用gson解析JSON
                        Gson json = new Gson();
                        StandardISLBean registerInfor = json.fromJson(
                                responseInfo.result, StandardISLBean.class);

                        // 判断是否成功
                        if (registerInfor.getCode() == 200) {
                            // Each map becomes a VIPUserInfoBean from the keys id, city, name,
                            // zanhits, qianm and logo.
                            List<Map<String, String>> vipList = registerInfor.getData();

                            for (int i = 0;i<vipList.size();i++) {
                                vipItemList.add(new VIPUserInfoBean(vipList.get(i).get("id"),vipList.get(i).get("city"),vipList.get(i).get("name"),vipList.get(i).get("zanhits"),vipList.get(i).get("qianm"),vipList.get(i).get("logo")));
                            }
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            // For example, the first load with page 1 goes to the handler and
                            // initViews, and a later onLoad with page 2 only notifies the already
                            // attached adapter.
                            if (page>=2){
                                mAdapter.notifyDataSetChanged();
                            }else {
                                Message msg = new Message();
                                msg.what = 200;
                                msg.obj = vipItemList;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // Unlike the request-failure path, this one shows no message, and the
                            // list keeps whatever rows it had.
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            page--;
                        }

                    }
                });

    }

    /**
     * Created on the main thread in a field initializer, so initViews touches the list view on the
     * UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // 3 为listView设置数据
                    initViews();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        intent = new Intent();
        intent.putExtra("personalhomepage", "otherwaytocenter");
        // The position indexes vipItemList directly, because each adapter row is the list entry at
        // the same index.
        intent.putExtra("otherwaytocenter", vipItemList.get(position).getId());
        intent.setClass(getApplicationContext(), PersonPageActivity.class);
        startActivity(intent);


    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // City is added before page, for example city=X&page=2 on the second load.
        params.addQueryStringParameter("city", city);
        params.addQueryStringParameter("page", page + "");

        return params;
    }

    // 自定义适配器
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vipItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // A recycled row brings its Holder from its tag, so the four lookups run only when a
            // row is inflated.
            Holder holder = null;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_userinfo_tag, null);

                holder = new Holder();

                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_userinfo_username);
                holder.tv_temp = (TextView) convertView.findViewById(R.id.tv_userinfo_temperature);
                holder.tv_context = (TextView) convertView.findViewById(R.id.tv_userinfo_signature);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_userinfo_logo);
                convertView.setTag(holder);
            }
            VIPUserInfoBean vlt = vipItemList.get(position);
            holder.tv_name.setText(vlt.getName());
            holder.tv_temp.setText(vlt.getZanhits()); // 体温
            holder.tv_context.setText(vlt.getQianm()); // 个性签名
            // Uses the person-head display options from ImageLoaderUtils for the logo.
            ImageLoader.getInstance().displayImage(vlt.getLogo(), holder.iv_logo, ImageLoaderUtils.showPicOptionsPersonHead);

            return convertView;

        }
        class Holder {
            TextView tv_name, tv_temp, tv_context;
            ImageView iv_logo;
        }
    }

    @Override
    public void onLoad() {
        // Looks at the total rows loaded rather than the size of the last page, so with 10 or more
        // rows every load-more sends a request.
        if (vipItemList.size() < 10) {
            //如果当前数据不满一页则不准加载
            refresh.setLoading(false);
        } else {
            page++;
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Empties the list and notifies, so old rows disappear before page 1 is fetched and
        // re-attached through initViews.
        vipItemList.removeAll(vipItemList);
        mAdapter.notifyDataSetChanged();
        loadData();
    }
}
