/*
 * Shows one paged ranking of users, chosen by the "band" intent extra, with pull-to-refresh and
 * load-more. onCreate does all setup and the first request only if LibsChecker.checkVitamioLibs
 * returns true. loadData sends a GET whose last path segment is the band, with the current page as
 * query parameter, and appends the returned rows to vipItemList. On the first page the handler
 * attaches the adapter; on later pages the adapter is only notified. When a reply is not 200 and
 * the list is still empty, the bands heat, strength and chinarank hide the list and show a looping
 * video instead. Tapping a row opens PersonPageActivity for that user.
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
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.StandardISLBean;
import com.bellevex.juniorstrong.bean.VIPUserInfoBean;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 温度榜界面
public class TemperatureBandActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, MediaPlayer.OnCompletionListener{

    private LinearLayout mBack;
    private ListView listView;
    private String part;
    private Intent intent;
    private RefreshLayout refresh;
    /**
     * Replaced by a new instance in initViews before any request, so the adapter that gets
     * notified and attached is that one.
     */
    private MyAdapter mAdapter = new MyAdapter();
    /**
     * Backing list for the adapter and for onItemClick; rows from each page are appended, and only
     * onRefresh empties it.
     */
    private List<VIPUserInfoBean> vipItemList = new ArrayList<VIPUserInfoBean>();
    /**
     * Starts at 1. onLoad adds one, onRefresh resets it to 1, and a non-200 reply or a failed
     * request takes one away.
     */
    private int page = 1; // 判断请求服务器上哪页数据
    /**
     * Container shown in place of the list when a band's first request fails with an empty list.
     */
    private FrameLayout videoFl;
    private VideoView mVideoView;
    private Button btnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check returns false, the activity sets no layout, registers no listeners and
        // sends no request.
        if (LibsChecker.checkVitamioLibs(this)){
            setContentView(R.layout.activity_temperatureband);
            mBack = (LinearLayout) findViewById(R.id.ll_title_left);
            mBack.setVisibility(View.VISIBLE);
            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            refresh = (RefreshLayout) findViewById(R.id.rl_tempband_load);
            refresh.setOnRefreshListener(this);
            refresh.setOnLoadListener(this);
            // The band string picks the endpoint and, on failure, which fallback video and
            // background to show.
            part = getIntent().getStringExtra("band");
            listView = (ListView) findViewById(R.id.lv_temperatureband_listview);
            initViews();
            loadData();
        }
    }

    private void initViews() {
        mAdapter = new MyAdapter();
        // Dividers are removed, and over-scroll is always allowed.
        listView.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        videoFl = (FrameLayout) findViewById(R.id.rl_video);
        mVideoView = (VideoView) findViewById(R.id.vv_tempband_video);
        btnPlay = (Button) findViewById(R.id.btn_video_play);
        mVideoView.setOnCompletionListener(this);
        // Looping makes the fallback video repeat; onCompletion is therefore left empty.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                mediaPlayer.setLooping(true);
            }
        });
        // The button toggles playback, pausing when playing and starting otherwise.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoView.isPlaying()){
                    mVideoView.pause();
                }else {
                    mVideoView.start();
                }
            }
        });
    }

    // 联网请求
    private void loadData() {
        // 联网请求，获取数据
        HttpUtils http = new HttpUtils();
        // Timeout is 5000 ms.
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");

        // For example, band "heat" requests .../rank/heat. makeParams reads page at call time, so
        // onLoad and onRefresh must change page before calling this.
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.rankapp.example/index.php/port/rank/" + part, makeParams(),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Both indicators are stopped and page is rolled back so the same page is
                        // asked for again. The toast shows the library's failure message.
                        refresh.setLoading(false);
                        refresh.setRefreshing(false);
                        page--;
                        ToastUtil.shortToast(TemperatureBandActivity.this.getApplicationContext(), arg1);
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
                            // zanhits, qianm and logo; a key absent from a row gives null for that
                            // field.
                            List<Map<String, String>> vipList = registerInfor.getData();

                            for (int i = 0;i<vipList.size();i++) {
                                vipItemList.add(new VIPUserInfoBean(vipList.get(i).get("id"),vipList.get(i).get("city"),vipList.get(i).get("name"),vipList.get(i).get("zanhits"),vipList.get(i).get("qianm"),vipList.get(i).get("logo")));
                            }
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            // From page 2 on, the adapter is already attached and only needs
                            // notifying. Page 1, on first load or after onRefresh, goes through
                            // the handler to attach it. For example, the first load uses page 1
                            // and attaches, and the next onLoad raises page to 2 and only
                            // notifies.
                            if (page>=2){
                                mAdapter.notifyDataSetChanged();
                            }else {
                                Message msg = new Message();
                                msg.what = 200;
                                msg.obj = vipItemList;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // 失败 Toast提示
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            // For example, a load-more that raised page from 2 to 3 and gets a
                            // non-200 reply drops back to 2, so the next pull asks for page 3
                            // again.
                            page--;
                            ToastUtil.shortToast(TemperatureBandActivity.this
                                    .getApplicationContext(),
                                    registerInfor.getMessage());
                            // The fallback replaces the list only when nothing has been loaded
                            // yet. Each band sets its own video and list background, and bands
                            // other than these three just keep the toast.
                            if (part.equals("heat") && vipItemList.size() == 0) {
                                videoFl.setVisibility(View.VISIBLE);
                                refresh.setVisibility(View.GONE);
                                mVideoView.setVideoPath("http://www.rankapp.example/s_video/snwdb.mp4");
                                listView.setBackgroundResource(R.drawable.background_tempband);
                            } else if (part.equals("strength") && vipItemList.size() == 0){
                                videoFl.setVisibility(View.VISIBLE);
                                refresh.setVisibility(View.GONE);
                                mVideoView.setVideoPath("http://www.rankapp.example/s_video/snqdb.mp4");
                                listView.setBackgroundResource(R.drawable.background_strongband);
                            } else if (part.equals("chinarank") && vipItemList.size() == 0) {
                                videoFl.setVisibility(View.VISIBLE);
                                refresh.setVisibility(View.GONE);
                                mVideoView.setVideoPath("http://www.rankapp.example/s_video/zhhsn.mp4");
                                listView.setBackgroundResource(R.drawable.background_chinaband);
                            }
                        }

                    }
                });

    }

    /**
     * Only the page number is sent, as a decimal string.
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", page + "");

        return params;
    }



    /**
     * Created on the main thread in a field initializer, so setAdapter runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // 3 为listView设置数据
                    listView.setAdapter(mAdapter); //前面在initViews()中，MyAdapter已经被创建过
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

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
            // A recycled row carries its Holder in its tag, so findViewById runs only once per
            // inflated row.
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
            // Loads the logo URL with the image loader's default display options.
            ImageLoader.getInstance().displayImage(vlt.getLogo(), holder.iv_logo);

            return convertView;

        }
        class Holder {
            TextView tv_name, tv_temp, tv_context;
            ImageView iv_logo;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The "personalhomepage" extra carries the marker "otherwaytocenter", and the extra of
        // that name carries the tapped user's id.
        intent = new Intent();
        intent.putExtra("personalhomepage", "otherwaytocenter");
        intent.putExtra("otherwaytocenter", vipItemList.get(position).getId());
        intent.setClass(getApplicationContext(), PersonPageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoad() {
        // The check is on the total list size, not the last page's size. Once 10 or more rows are
        // loaded, for example 12 after one reply, every load-more sends a request.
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
        // Removing the list from itself empties it, and notifying at once shows an empty list
        // while the first page is fetched again.
        page = 1;
        vipItemList.removeAll(vipItemList);
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }
}
