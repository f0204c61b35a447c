/*
 * Lists one school's videos a page at a time and lets the user upload, view or delete them.
 * onCreate reads the school id and calls loadData, which fetches a page and appends its rows to
 * taskVideoList, which MyAdapter reads directly. A full first page turns on load-more, and each
 * later page bumps page before loading. Tapping a row stores its index in current_position and
 * shows an overlay. The overlay's delete, view and cancel actions all use that index. Upload goes
 * through a recorder or a picker, then an upload screen. When that screen returns RESULT_OK, page
 * is reset to 1, the list is cleared and the first page is fetched again.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.CustomDialog;
import com.bellevex.juniorstrong.MyViews.OnLoading;
import com.bellevex.juniorstrong.MyViews.PopWindowSelectWayToUpVidio;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.PersonalPageTaskBean;
import com.bellevex.juniorstrong.bean.UserInfo;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusVideoManageActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private LinearLayout back;
    private TextView title_text;
    private Button btn_right;

    /**
     * Request code for the album picker. It differs from the recorder code (1100) and the upload
     * code (599), so onActivityResult can tell the three results apart.
     */
    private final int SELECT_VIDEO_REQ = 1;

    private ListView listView;
    private MyAdapter mAdapter;
    private OnLoading refresh;

    /**
     * Shared user session; its token is hashed into the delete request.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private Intent intent;
    private String school_id;

    /**
     * One-based page number sent to the server. Load-more raises it, a failed load lowers it
     * again, and a delete or upload sets it back to 1. count is the page size and also the
     * threshold for turning on load-more.
     */
    private int page = 1;
    private int count = 10;

    /**
     * Rows from every page loaded so far, in server order, so a list position is also an index
     * into this list.
     */
    public List<PersonalPageTaskBean> taskVideoList = new ArrayList<PersonalPageTaskBean>();
    private MyPackageUtil util = new MyPackageUtil();

    private RelativeLayout promoteDialog;
    private TextView delete;
    private TextView cancle;
    private TextView check;
    /**
     * Index of the last tapped row, used later by the delete, view and makeDeleteParams code.
     */
    private int current_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_student);
        // 返回
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // title
        title_text = (TextView) findViewById(R.id.tv_title_text);
        title_text.setText("视频管理");

        // right
        btn_right = (Button) findViewById(R.id.btn_title_right);
        btn_right.setText("上传视频");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv);

        promoteDialog = (RelativeLayout) findViewById(R.id.promot_dialog);
        delete = (TextView) findViewById(R.id.tv_delete_del);
        check = (TextView) findViewById(R.id.check);
        cancle = (TextView) findViewById(R.id.tv_delete_cancel);
        // list view点击事件
        listView.setOnItemClickListener(this);
        refresh = (OnLoading) findViewById(R.id.rl_messagelist_load);
        // Pull-to-refresh only hides the spinner; it does not fetch data again.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(false);
            }
        });

        intent = this.getIntent();
        // The "school" extra becomes the sch_id query value and is also passed on to the upload
        // screen.
        school_id = intent.getStringExtra("school");
        loadData();
    }

    /**
     * 首页数据满一页时开启上拉加载更多
     */
    private void onloadData() {
        // 加载更多
        if (taskVideoList.size() >= count) {
            // Registered only when the first page came back full, e.g. 10 rows with count 10. A
            // first page of 7 rows never enables load-more.
            refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
                @Override
                public void onLoad() {
                    // After 1500 ms the next page is requested. The loading indicator is cleared
                    // as soon as the request is sent, not when its response arrives.
                    refresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadData();

                            refresh.setLoading(false);
                        }
                    }, 1500);
                }
            });
        }
    }

    /**
     * 加载校园视频列表
     */
    private void loadData() {
        // Uses a 5 s timeout and a cache expiry of 0, so every page is fetched from the server.
        HttpUtils htp = new HttpUtils();
        // 设置超时连接
        htp.configTimeout(5000);

        // 设置连接线程池
        htp.configRequestThreadPoolSize(10);

        // 设置缓存时间
        htp.configCurrentHttpCacheExpiry(0);

        // 设置字符集
        htp.configResponseTextCharset("UTF-8");

        // 设置请求参数
        RequestParams params = makeParams();

        // Sends sch_id, page and count as query parameters built from the current field values.
        htp.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/institution/sch_list", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Rolls page back so the next load-more asks for the same page again. For example,
                // if page 3 fails, page returns to 2 and the next onLoad raises it back to 3.
                page--;
                ToastUtil.shortToast(CampusVideoManageActivity.this, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if(jsonObject.getInt("code") == 200){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is read as a string and parsed again into its own
                            // object.
                            JSONObject allJson = new JSONObject(jsonArray.getString(i));
                            PersonalPageTaskBean taskVideo = new PersonalPageTaskBean();
                            taskVideo.setUser_taskid(allJson.getString("utid"));
                            taskVideo.setTitle(allJson.getString("ttitle"));
                            // The server gives no description here, so it is stored as an empty
                            // string.
                            taskVideo.setDescribe("");
                            taskVideo.setPic(allJson.getString("pic"));
                            taskVideo.setTime(allJson.getString("ptime"));
                            taskVideo.setComment(allJson.getString("comment"));
                            taskVideo.setShare(allJson.getString("share"));
                            taskVideo.setView(allJson.getString("view"));
                            taskVideo.setZanhits(allJson.getString("zanhits"));

                            taskVideoList.add(taskVideo);
                        }
                        // Later pages only refresh the existing adapter. The first page creates
                        // the adapter and decides whether load-more is enabled.
                        if(page>=2){
                            mAdapter.notifyDataSetChanged();
                        }else {
                            initViews();
                            onloadData();
                            if (jsonObject.getInt("code") != 200) {
                                ToastUtil.shortToast(CampusVideoManageActivity.this, jsonObject.getString("message"));
                            }
                        }

                    }else {
                        // A non-200 code also rolls page back and shows the server's message.
                        page--;
                        ToastUtil.shortToast(CampusVideoManageActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing at that element; rows added before it stay in
                    // the list.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads page at call time, so page must already be updated before loadData runs.
     */
    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sch_id", school_id);
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("count", count + "");
        return params;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // A new adapter is made on every first-page load, including reloads after a delete or an
        // upload.
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saves the tapped row and shows the overlay. The overlay's listeners are registered again
        // on each tap, which just replaces the same listener.
        current_position = position;
        promoteDialog.setVisibility(View.VISIBLE);
        delete.setOnClickListener(this);
        check.setOnClickListener(this);
        cancle.setOnClickListener(this);
        promoteDialog.setOnClickListener(this);
    }

    /**
     * 点击事件：上传视频及视频操作弹窗
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a bottom popup with two choices. Record starts the recorder with code 1100;
            // album starts the video list with SELECT_VIDEO_REQ. Each choice closes the popup
            // after starting its activity.
            case R.id.btn_title_right:
                // 上传视频
                View.OnClickListener recordListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CampusVideoManageActivity.this, MediaRecorderActivity.class);
                        startActivityForResult(intent, VITAMIO_RECORD_REQ_CODE);
                        popWindowSelectPic.dismiss();
                    }
                };
                View.OnClickListener albunListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CampusVideoManageActivity.this, VideoListActivity.class);
                        startActivityForResult(intent, SELECT_VIDEO_REQ);
                        popWindowSelectPic.dismiss();
                    }
                };
                popWindowSelectPic = new PopWindowSelectWayToUpVidio(this, recordListener, albunListener);
                ll_main = (RelativeLayout) findViewById(R.id.ll_main);
                // The popup is anchored to the root layout at bottom centre.
                popWindowSelectPic.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            // Tapping the overlay background closes it.
            case R.id.promot_dialog:
                promoteDialog.setVisibility(View.GONE);
                break;
            case R.id.tv_delete_del:
                CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                dialog.setTitle("提示");
                // The confirmation names the video at current_position.
                dialog.setMessage("确定删除视频：" + taskVideoList.get(current_position).getTitle() + "?");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request is sent and the overlay hidden at once; the list is
                        // refreshed only when the response arrives.
                        deleteVideo();
                        dialog.dismiss();
                        promoteDialog.setVisibility(View.GONE);
                    }
                });
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
                break;
            case R.id.check:
                promoteDialog.setVisibility(View.GONE);
                // Opens the player with the row's user task id.
                Intent intent = new Intent(this, VideoDiaplayActivity.class);
                intent.putExtra("taskid", taskVideoList.get(current_position).getUser_taskid());
                startActivity(intent);
                break;
            case R.id.tv_delete_cancel:
                promoteDialog.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 删除视频
     */
    private void deleteVideo() {
        // Sends a POST with a 30 s timeout. On failure it only writes a log entry.
        HttpUtils htp = new HttpUtils();
        htp.configTimeout(30000);
        htp.configResponseTextCharset("UTF-8");
        htp.configRequestThreadPoolSize(10);
        htp.send(HttpRequest.HttpMethod.POST,
                "https://www.app-server.example/index.php/port/deletevideoo/deldir",
                makeDeleteParams(), new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogTools.i("+++", msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            if (json.getInt("code") == 200) {
                                // On success the list is cleared and reloaded from page 1, which
                                // also rebuilds the adapter.
                                page = 1;
                                taskVideoList.clear();
                                loadData();
                            }
                            // Runs for any parsed response code, and the server message is shown
                            // as a toast either way.
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(CampusVideoManageActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private RequestParams makeDeleteParams(){
        RequestParams params = new RequestParams();
        // The "uid" parameter carries the user task id of the selected row, so current_position
        // must still point at that row.
        params.addQueryStringParameter("uid", taskVideoList.get(current_position).getUser_taskid());
        // The token sent is the MD5 of the user token joined with a fixed suffix.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        return params;
    }

    private PopWindowSelectWayToUpVidio popWindowSelectPic;
    private RelativeLayout ll_main;

    /**
     * Request code for the recorder screen.
     */
    private static int VITAMIO_RECORD_REQ_CODE = 1100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The recorder returns its file in the "VIDEO_PATH" extra.
        if (requestCode == VITAMIO_RECORD_REQ_CODE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, VideoUpLoadActivity.class);
            // Both upload paths send the same fixed task id, an empty title, the campus flag and
            // the school id.
            intent.putExtra("taskid", "154");
            intent.putExtra("title", "");
            intent.putExtra("path", data.getStringExtra("VIDEO_PATH"));
            intent.putExtra("isCampus", true);
            intent.putExtra("school", school_id);
            startActivityForResult(intent, 599);
        }
        // The album picker signals success with result code 2 rather than RESULT_OK, and puts the
        // path in "choicePath".
        if (requestCode == SELECT_VIDEO_REQ && resultCode == 2) {
            Intent intent = new Intent(this, VideoUpLoadActivity.class);
            intent.putExtra("taskid", "154");
            intent.putExtra("title", "");
            intent.putExtra("path", data.getExtras().getString("choicePath"));
            intent.putExtra("isCampus", true);
            intent.putExtra("school", school_id);
            startActivityForResult(intent, 599);
        }
        // A finished upload reloads the list from page 1.
        if (requestCode == 599 && resultCode == RESULT_OK) {
            page = 1;
            taskVideoList.clear();
            // mAdapter stays null until a first page has loaded, so it is checked before use.
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            loadData();
        }
    }

    /**
     * @ClassName：MyAdapter
     * @Description：listView adapter
     */
    class MyAdapter extends BaseAdapter {

        /**
         * (非 Javadoc) 返回数据条数
         *
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // Counts come straight from taskVideoList, so the list must be changed only on the UI
            // thread before notifyDataSetChanged.
            return taskVideoList.size();
        }

        /**
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // Returns no item; click handling indexes taskVideoList by position instead.
            return null;
        }

        /**
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            // Inflates a row and caches its views in a ViewHolder tag the first time. Recycled
            // rows reuse that holder.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(CampusVideoManageActivity.this).inflate(R.layout.item_videocard_withid, null);
                mViewHolder.mHead = (ImageView) convertView.findViewById(R.id.iv_videoitem_logo);
                mViewHolder.mVideoName = (TextView) convertView.findViewById(R.id.tv_videoitem_name);
                mViewHolder.mVideoSignature = (TextView) convertView.findViewById(R.id.tv_videoitem_signature);
                mViewHolder.mVideoUptime = (TextView) convertView.findViewById(R.id.tv_videoitem_uptime);
                mViewHolder.tv_video_temperature = (TextView) convertView.findViewById(R.id.tv_video_temperature);
                mViewHolder.viewNumTv = (TextView) convertView.findViewById(R.id.viewNumTv);
                mViewHolder.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);
                mViewHolder.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            PersonalPageTaskBean pltk = taskVideoList.get(position);
            mViewHolder.mVideoName.setText(pltk.getTitle());
            // INVISIBLE keeps the signature's space in the row layout while showing nothing.
            mViewHolder.mVideoSignature.setVisibility(View.INVISIBLE);
            mViewHolder.mVideoUptime.setText(util.exchangTimeData(pltk.getTime()));
            ImageLoader.getInstance().displayImage(pltk.getPic(), mViewHolder.mHead, ImageLoaderUtils.showPicOptionsVideoImg);
            // The temperature field shows the row's comment value.
            mViewHolder.tv_video_temperature.setText(pltk.getComment());
            mViewHolder.viewNumTv.setText(pltk.getView());
            mViewHolder.zanNumTv.setText(pltk.getZanhits());
            mViewHolder.shareNumTv.setText(pltk.getShare());

            return convertView;
        }

        /**
         * @ClassName：ViewHolder
         * @Description：控件View
         */
        class ViewHolder {
            public ImageView mHead;
            public TextView mVideoName;
            public TextView mVideoSignature;
            public TextView mVideoUptime;
            public TextView tv_video_temperature;
            public TextView viewNumTv;
            public TextView zanNumTv;
            public TextView shareNumTv;
        }
    }
}
