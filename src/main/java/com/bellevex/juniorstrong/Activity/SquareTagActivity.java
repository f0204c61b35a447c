/*
 * Shows a paged list of video items fetched from a URL passed in the launching intent, and opens a
 * video display screen for a tapped item. onCreate reads the url and title extras, wires the title
 * bar and the RefreshLayout, then requests page 1. Each successful response appends its items to
 * VISBlist, or replaces them when it is page 1. The first page's success goes through the handler
 * to initViews, which builds the ListView adapter, while later pages only notify the existing
 * adapter. Pull-to-refresh resets page to 1 and load-more advances it; both then call
 * getDataFromNet, whose makeParams sends the current page as a query parameter.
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

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.VideoItemShortBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareTagActivity extends BaseActivity implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private ListView listView;
    private ImageView ivTitle; //标题处的图标
    private MyAdapter mAdapter;
    private TextView tvTitle; //标题名
    private LinearLayout llBack; //返回的按钮
    /**
     * Backing list for both the adapter and item clicks, so a ListView position indexes straight
     * into it.
     */
    List<VideoItemShortBean> VISBlist; //核心信息类
    private String url; //网址
    private Intent intent;
    private RefreshLayout refresh;//刷新类
    /**
     * Holds the items parsed from the latest response only; onLoad checks its size to decide
     * whether another page may exist.
     */
    List<VideoItemShortBean> squares;
    /**
     * Message 200 is sent after a first-page success, so the list and its adapter are set up only
     * once data is present.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    initViews();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_left:
                finish();
                break;
        }
    }

    /**
     * Starts at 1. onLoad raises it and onRefresh resets it. A failed or non-200 response lowers
     * it again, so the same page is requested next time.
     */
    private int page = 1; //页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squaretag);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry extras with url and title; without any extras, getExtras() returns
        // null and this call throws.
        url = bundle.getString("url");
        String title = bundle.getString("title");
        VISBlist = new ArrayList<>(); //类声明

        //标题的初始化
        tvTitle = (TextView) findViewById(R.id.tv_title_text);
        tvTitle.setText(title);
        llBack = (LinearLayout) findViewById(R.id.ll_title_left); //返回按钮
        llBack.setOnClickListener(this);
        llBack.setVisibility(View.VISIBLE);
        refresh = (RefreshLayout) findViewById(R.id.rl_squaretag_load);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadListener(this);
        // First request, for page 1; the list itself is built later by initViews when that
        // response succeeds.
        getDataFromNet();
    }

    /**
     * Runs on every page-1 success, including after a refresh, and creates a new adapter over
     * VISBlist each time.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_squaretag_listview);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();  //刷新适配器
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        //头部处的图片
        ivTitle = (ImageView) findViewById(R.id.iv_title_image);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        // Passes the tapped item's user task id; the position matches VISBlist because the adapter
        // counts and draws from it directly.
        intent.putExtra("taskid", VISBlist.get(position).getUser_taskid());
        intent.setClass(getApplicationContext(), VideoDiaplayActivity.class);
        startActivity(intent);
    }

    /**
     *  网络数据的获取部分
     */
    public List<VideoItemShortBean> getDataFromNet() {
        // Reset before sending, so onLoad sees an empty batch until this response is parsed.
        squares = new ArrayList<>();
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET, url, makeParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                refresh.setLoading(false);
                refresh.setRefreshing(false);
                // Undoes the increment made in onLoad: if page 2 fails, page returns to 1 and the
                // next load asks for page 2 again.
                page -= 1;
                ToastUtil.shortToast(getApplicationContext(), msg);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogTools.e("square", responseInfo.result);
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    int code = obj.getInt("code");
                    // A body whose code field is not 200 is handled like a network failure: the
                    // spinners stop and the page number is rolled back.
                    if (code != 200) {
                        refresh.setLoading(false);
                        refresh.setRefreshing(false);
                        page -= 1;
                        return;
                    }
                    String data = obj.getJSONArray("data").toString();
                    // fastjson maps each element of the data array onto VideoItemShortBean. If
                    // parsing throws first, squares stays the empty list from the start of the
                    // call, so nothing is appended below.
                    squares = JSON.parseArray(data, VideoItemShortBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //第一页的数据替换原有列表
                if (page <= 1) {
                    VISBlist.clear();
                }
                for (int i = 0; i < squares.size(); i++) {
                    VISBlist.add(squares.get(i));
                }
                refresh.setLoading(false);
                refresh.setRefreshing(false);
                // Later pages reuse the adapter built by initViews; the first page goes through
                // the handler so that initViews creates it.
                if (page >= 2) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    Message msg = new Message();
                    msg.what = 200;
                    handler.sendMessage(msg);
                }
            }
        });
        // onCreate and the listeners ignore this return value; results reach the screen through
        // VISBlist in the callback.
        return squares;
    }

    //向网址上面压入pagenum
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", page + "");
        return params;
    }

    @Override
    public void onLoad() {
        // A last batch of fewer than 10 items is taken as the end of the data. For example, page 1
        // with 10 items lets the next load ask for page 2, while page 2 with 4 items makes the
        // following load just stop the spinner.
        if (squares.size() < 10) {
            refresh.setLoading(false);
        } else {
            page++;
            getDataFromNet();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        getDataFromNet();
    }

    /**
     * Draws rows straight from VISBlist; getItem returns null and getItemId returns 0, so clicks
     * use the position instead.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return VISBlist.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows carry their Holder as the tag, so child views are looked up only when
            // a row is first inflated.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_videocard_withid, null);
                holder = new Holder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_videoitem_name);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_videoitem_uptime);
                holder.tv_context = (TextView) convertView.findViewById(R.id.tv_videoitem_signature);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_videoitem_logo);
                convertView.setTag(holder);
            }
            VideoItemShortBean vs = VISBlist.get(position);
            ImageLoader.getInstance().displayImage(vs.getPic(), holder.iv_logo);
            holder.tv_name.setText(vs.getTitle());
            holder.tv_date.setText(vs.getTime());
            holder.tv_context.setText(vs.getDescribe());
            return convertView;
        }

        class Holder {
            TextView tv_name;
            TextView tv_date;
            TextView tv_context;
            ImageView iv_logo;
        }
    }
}
