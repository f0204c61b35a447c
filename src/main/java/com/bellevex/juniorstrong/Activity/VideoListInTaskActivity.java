/*
 * Lists the videos submitted for one task. The task id and title come from the launching intent,
 * and a background HandlerThread starts a GET request for up to 1000 entries. Each JSON entry
 * becomes a RaceVideoItemBean in a shared list. When parsing finishes, a message to the
 * main-thread handler installs an adapter over that list, plus a click listener that opens
 * VideoDiaplayActivity for the tapped entry. The order in onCreate matters: getData needs the list
 * and background handler that initData creates, and the handler needs the ListView found in
 * initViews.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.GetTimeFormatText;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.bean.RaceVideoItemBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListInTaskActivity extends Activity {
    private Context context;
    /**
     * Read from the TASK_ID extra and sent as the taskid query parameter.
     */
    private String taskId;
    private String taskName;
    /**
     * The network callback fills this list and the adapter reads it. Within one activity instance
     * it is only appended to, never cleared.
     */
    private List<RaceVideoItemBean> raceVideoItemBeanList;
    private TextView tv_title_text;
    private ListView raceVideoLv;
    /**
     * Message code telling handler that the list is ready to display.
     */
    private final int HAVE_SOMEBODY_DID = 1;
    private LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_in_task);
        initData();
        initViews();
        getData();
    }

    private HandlerThread handlerThread;
    private Handler myHandler;

    private void initData() {
        context = this;
        Intent intent = getIntent();
        taskId = intent.getStringExtra("TASK_ID");
        taskName = intent.getStringExtra("TASK_NAME");
        raceVideoItemBeanList = new ArrayList<>();
        // A dedicated looper thread. myHandler runs getData's Runnable on it, and onDestroy quits
        // it.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
    }

    private void initViews() {
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        raceVideoLv = (ListView) findViewById(R.id.raceVideoLv);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        tv_title_text.setText(taskName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerThread.quit();
    }

    private Runnable runnable1;

    private void getData() {
        // The Runnable only configures and starts the request; xUtils sends it asynchronously and
        // reports back through the callback.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                // A cache expiry of 0 makes every visit fetch a fresh list instead of reusing a
                // cached GET reply.
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/task_list", makeParams2(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Any code other than 200 leaves the list empty and sends no message,
                            // so the ListView never gets an adapter.
                            if (jsonObject.getInt("code") == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    // getString throws JSONException when a key is missing, and
                                    // the catch then ends the loop. Entries parsed earlier stay in
                                    // the list, but the ready message is never sent.
                                    String taskid = jsonObject1.getString("utid");
                                    String uida = jsonObject1.getString("uida");
                                    String vpic = jsonObject1.getString("vpic");
                                    String ttitle = jsonObject1.getString("ttitle");
                                    String ptime = jsonObject1.getString("ptime");
                                    String comment = jsonObject1.getString("comment");
                                    String view = jsonObject1.getString("view");
                                    String zanhits = jsonObject1.getString("zanhits");
                                    String share = jsonObject1.getString("share");
                                    raceVideoItemBeanList.add(new RaceVideoItemBean(taskid, uida, vpic, ttitle, ptime, comment, view, zanhits, share));
                                }
                                // The adapter is attached only after the whole array is parsed,
                                // and through the main-thread handler rather than from this
                                // callback.
                                handler.sendEmptyMessage(HAVE_SOMEBODY_DID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On failure nothing is shown and the list stays empty.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
            }
        };
        myHandler.post(runnable1);
    }

    private RequestParams makeParams2() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("taskid", taskId);
        // Asks for up to 1000 entries in a single call; no further pages are requested.
        params.addQueryStringParameter("count", "1000");
        return params;
    }

    /**
     * Created without a looper argument while the activity is being constructed, so it binds to
     * the main thread's looper and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HAVE_SOMEBODY_DID:
                    // A new anonymous adapter is set each time the message arrives. It reads
                    // raceVideoItemBeanList directly, so its count and rows follow that list.
                    raceVideoLv.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return raceVideoItemBeanList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return raceVideoItemBeanList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            // The row position doubles as the item id.
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            ViewHolder holder;
                            // A row is inflated only when the ListView has none to recycle;
                            // recycled rows reuse the ViewHolder stored in their tag.
                            if (convertView == null) {
                                holder = new ViewHolder();
                                convertView = getLayoutInflater().inflate(R.layout.item_videocard_withid, null);
                                holder.mHead = (ImageView) convertView.findViewById(R.id.iv_videoitem_logo);
                                holder.mVideoName = (TextView) convertView.findViewById(R.id.tv_videoitem_name);
                                holder.mVideoSignature = (TextView) convertView.findViewById(R.id.tv_videoitem_signature);
                                holder.mVideoUptime = (TextView) convertView.findViewById(R.id.tv_videoitem_uptime);
                                holder.tv_video_temperature = (TextView) convertView.findViewById(R.id.tv_video_temperature);

                                holder.viewNumTv = (TextView) convertView.findViewById(R.id.viewNumTv);
                                holder.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);
                                holder.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);

                                convertView.setTag(holder);
                            } else {
                                holder = (ViewHolder) convertView.getTag();
                            }
                            RaceVideoItemBean pltk = raceVideoItemBeanList.get(position);
                            holder.mVideoName.setText(pltk.getTtitle());
                            holder.mVideoSignature.setText(pltk.getName());
                            // ptime is in seconds and Date expects milliseconds, so "60", for
                            // example, becomes 60000 ms. A non-numeric value throws from
                            // Long.valueOf.
                            holder.mVideoUptime.setText(GetTimeFormatText.getTimeFormatText2(new Date(Long
                                    .valueOf(pltk.getPtime()) * 1000)));
                            // Loads the image asynchronously with the shared display options from
                            // ImageLoaderUtils.
                            ImageLoader.getInstance().displayImage(pltk.getVpic(), holder.mHead, ImageLoaderUtils.showPicOptions);

                            holder.tv_video_temperature.setText(pltk.getComment());
                            holder.viewNumTv.setText(pltk.getView());
                            holder.zanNumTv.setText(pltk.getZanhits());
                            holder.shareNumTv.setText(pltk.getShare());
                            return convertView;
                        }

                        // Caches the row's child views so the findViewById lookups run once per
                        // inflated row.
                        final class ViewHolder {
                            public ImageView mHead;
                            public TextView mVideoName;// 视频名称
                            public TextView mVideoSignature;
                            public TextView mVideoUptime;// 上传时间
                            public TextView tv_video_temperature;
                            public TextView viewNumTv;//浏览次数
                            public TextView zanNumTv;//赞的次数
                            public TextView shareNumTv;//分享次数
                        }
                    });
                    raceVideoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            // Passes the entry's utid under "taskid" and its uida under "UID".
                            intent.putExtra("taskid", raceVideoItemBeanList.get(position).getTaskid());
                            intent.putExtra("UID", raceVideoItemBeanList.get(position).getUida());
                            intent.setClass(context, VideoDiaplayActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    };
}
