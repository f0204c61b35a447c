/*
 * Shows a company's uploaded videos in a list and lets the user open, delete or add videos.
 * onCreate must call initData, initViews and getData in that order: initData builds the background
 * looper and the list that getData's callback fills, and initViews finds the ListView that the
 * main-thread handler later gives an adapter. getData posts a GET request from a background
 * HandlerThread, and its success callback turns each returned video into a nine-element String
 * array in comVideoList. It then messages the main-thread handler, which builds the adapter and
 * click listeners. onActivityResult passes a recorded or picked video on to an upload screen and
 * drops rows that the delete screen reports as removed.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.bellevex.juniorstrong.MyViews.PopWindowSelectWayToUpVidio;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyEditVideoListActivity extends Activity {
    private Context context;
    private String comId;
    private HandlerThread handlerThread;
    private Handler myHandler;
    private ListView lv;
    private LinearLayout mBack;
    private Runnable runnable1;
    private LinearLayout ll_main;
    private PopWindowSelectWayToUpVidio popWindowSelectPic;
    private String name; // 单位名称
    private String about; // 单位简介
    private BaseAdapter baseAdapter;
    private String uid;

    /**
     * Message codes sent by the getData callback: FINISH_GET_COMINF after a code-200 response has
     * been parsed into comVideoList, and HAVE_NO_DATA for any other code.
     */
    private final int FINISH_GET_COMINF = 1;
    private final int HAVE_NO_DATA = 2; // 暂时未上传视频
    /**
     * Request codes matched in onActivityResult; the delete screen uses the literal 200 and the
     * upload screen the literal 599.
     */
    private final int VITAMIO_RECORD_REQ_CODE = 5;
    private final int SELECT_VIDEO_REQ = 6;
    /**
     * Created without a Looper argument while the activity is being constructed on the main
     * thread, so handleMessage runs where lv can be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case FINISH_GET_COMINF:
                    //设置适配器
                    baseAdapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return comVideoList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return comVideoList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Holder pattern: a row layout is inflated only when no recycled view
                            // is offered, and its child views are cached in the view's tag so
                            // reuse skips findViewById.
                            final ViewHolder holder;
                            if (convertView == null) {
                                holder = new ViewHolder();
                                convertView = LayoutInflater.from(context)
                                        .inflate(R.layout.item_videocard_withid, null);
                                holder.mHead = (ImageView) convertView.findViewById(R.id.iv_videoitem_logo);
                                holder.mVideoName = (TextView) convertView.findViewById(R.id.tv_videoitem_name);
                                holder.mVideoSignature = (TextView) convertView.findViewById(R.id.tv_videoitem_signature);
                                holder.mVideoUptime = (TextView) convertView.findViewById(R.id.tv_videoitem_uptime);
                                holder.tv_video_temperature = (TextView) convertView.findViewById(R.id.tv_video_temperature);

                                holder.viewNumTv = (TextView) convertView.findViewById(R.id.viewNumTv);
                                holder.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);
                                holder.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);
                                holder.videoUrl = (TextView) convertView.findViewById(R.id.videoUrl);
                                convertView.setTag(holder);
                            } else {
                                holder = (ViewHolder) convertView.getTag();
                            }
                            // Array layout, set by onSuccess: 0 title, 1 publish time, 2 picture
                            // URL, 3 video URL, 4 utid, 5 comment, 6 view, 7 zanhits, 8 share;
                            // index 5 is shown in tv_video_temperature.
                            String[] comInfo = comVideoList.get(position);
                            holder.mVideoName.setText(comInfo[0]);
                            holder.mVideoUptime.setText((comInfo[1]));
                            // The picture at index 2 loads asynchronously into mHead using the
                            // shared video-image display options.
                            ImageLoader.getInstance().displayImage(comInfo[2], holder.mHead,ImageLoaderUtils.showPicOptionsVideoImg);
                            holder.videoUrl.setText(comInfo[3]);
                            holder.tv_video_temperature.setText(comInfo[5]);
                            holder.viewNumTv.setText(comInfo[6]);
                            holder.zanNumTv.setText(comInfo[7]);
                            holder.shareNumTv.setText(comInfo[8]);
                            return convertView;
                        }

                        final class ViewHolder {
                            public TextView mVideoName;
                            public ImageView mHead;
                            public TextView mVideoSignature;
                            public TextView mVideoUptime;
                            public TextView tv_video_temperature;
                            public TextView videoUrl;
                            public TextView viewNumTv;
                            public TextView zanNumTv;
                            public TextView shareNumTv;
                        }
                    };
                    //设置点击监听
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            // The utid at index 4 is what identifies the video to the display
                            // screen, under the "taskid" key.
                            intent.putExtra("taskid", comVideoList.get(position)[4]);
                            intent.setClass(context, VideoDiaplayActivity.class);
                            startActivity(intent);
                        }
                    });
                    // A long press opens the delete screen with request code 200 and sends the row
                    // position along, which comes back as "Position"; returning true consumes the
                    // press so no click follows.
                    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            intent.setClass(context, DeleteVideoActivity.class);
                            intent.putExtra("taskid", comVideoList.get(position)[4]);
                            intent.putExtra("Position", position);
                            startActivityForResult(intent, 200);
                            return true;
                        }
                    });
                    lv.setAdapter(baseAdapter);
                    break;
                // Nothing is shown here; the list stays without an adapter and so appears empty.
                case HAVE_NO_DATA:
                    break;
            }
        }
    };

    /**
     * Static, so it is shared by every instance of this class; initData replaces it with a new
     * empty list on each onCreate.
     */
    private static List<String[]> comVideoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company_edit_video_list);
        initData();
        initViews();
        getData();
    }

    private void initData() {
        context = this;
        comId = getIntent().getStringExtra("cid");
        // The HandlerThread supplies a looper off the main thread, and myHandler runs posted work
        // on it.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        // Must exist before getData runs, because the response callback appends to it.
        comVideoList = new ArrayList<>();
    }

    private void initViews() {
        lv = (ListView) findViewById(R.id.lv);

        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 finish();
            }
        });
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // The right title button builds a fresh popup with two choices: record a new video or pick
        // an existing one; each choice starts its activity for a result and then dismisses the
        // popup through the field.
        findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener vitamioOcl = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MediaRecorderActivity.class);
                        startActivityForResult(intent, VITAMIO_RECORD_REQ_CODE);
                        popWindowSelectPic.dismiss();
                    }
                };
                View.OnClickListener choiceVideoOcl = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoListActivity.class);
                        startActivityForResult(intent, SELECT_VIDEO_REQ);
                        popWindowSelectPic.dismiss();
                    }
                };
                popWindowSelectPic = new PopWindowSelectWayToUpVidio(MyCompanyEditVideoListActivity.this,
                        vitamioOcl, choiceVideoOcl);
                // Anchored to ll_main and shown at the bottom centre of the screen.
                popWindowSelectPic.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    private void getData() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                // Configured per request: 8-second timeout, cache expiry 0 so every call fetches a
                // fresh response, and UTF-8 decoding of the body.
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000); // 设置连接超时为8秒
                http.configRequestThreadPoolSize(10); // 设置并发线程数
                http.configCurrentHttpCacheExpiry(0); // 设置不提取缓存
                http.configResponseTextCharset("UTF-8");
                http.send(
                        HttpRequest.HttpMethod.GET, // 获取方式
                        "https://www.app-server.example/index.php/port/ordinary_user_Ent/msg_vod_page", // 地址
                        makeParams(), // 参数
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    // name, about and uid are read before the code check; a
                                    // missing key throws JSONException, which is caught below, so
                                    // no message is sent and the list stays empty.
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    name = jsonObject1.getString("name");
                                    about = jsonObject1.getString("about");
                                    uid = jsonObject1.getString("uid");
                                    // Only code 200 reads the vod array; any other code sends
                                    // HAVE_NO_DATA.
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONArray jsonArray = jsonObject1.getJSONArray("vod");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
//如果转化后的string类型key在打开的json中不存在就会抛出异常
                                            String ttitle = jsonObject2.getString("ttitle");
                                            String ptime = jsonObject2.getString("ptime");
                                            String vpic = jsonObject2.getString("vpic");
                                            String vurl = jsonObject2.getString("vurl");
                                            String utid = jsonObject2.getString("utid");

                                            String comment = jsonObject2.getString("comment");
                                            String view = jsonObject2.getString("view");
                                            String zanhits = jsonObject2.getString("zanhits");
                                            String share = jsonObject2.getString("share");
                                            // Rows are appended in server order, and the adapter
                                            // reads them by the index order listed above.
                                            comVideoList.add(new String[]{
                                                    ttitle,ptime,vpic,vurl,utid,comment,view,zanhits,share
                                            });
                                        }
                                        handler.sendEmptyMessage(FINISH_GET_COMINF);
                                    }
                                    else {
                                        handler.sendEmptyMessage(HAVE_NO_DATA);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        };
        myHandler.post(runnable1);
    }

    /**
     * Asks for page 1 with count 100, filtered by the cid taken from the launching intent.
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("cid", comId);
        params.addQueryStringParameter("page", "1");
        params.addQueryStringParameter("count", "100");
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful recording yields its file path in VIDEO_PATH, and the upload screen is
        // opened with a fixed taskid, an empty title, isFromCom true and this company's cid.
        if (requestCode == VITAMIO_RECORD_REQ_CODE && resultCode == RESULT_OK) {
            Intent upLoadIntent = new Intent(context, VideoUpLoadActivity.class);
            upLoadIntent.putExtra("taskid", "154");
            upLoadIntent.putExtra("title", "");
            upLoadIntent.putExtra("path", data.getStringExtra("VIDEO_PATH"));
            upLoadIntent.putExtra("isFromCom", true);
            upLoadIntent.putExtra("cid", comId);
            startActivityForResult(upLoadIntent, 599);
        }
        // The video picker reports success with result code 2 rather than RESULT_OK, and puts the
        // path under "choicePath".
        if (requestCode == SELECT_VIDEO_REQ && resultCode == 2) {
            Intent upLoadIntent = new Intent(context, VideoUpLoadActivity.class);
            upLoadIntent.putExtra("taskid", "154");
            upLoadIntent.putExtra("title", "");
            upLoadIntent.putExtra("path", data.getExtras().getString("choicePath"));
            upLoadIntent.putExtra("isFromCom", true);
            upLoadIntent.putExtra("cid", comId);
            startActivityForResult(upLoadIntent, 599);
        }
        // The deleted row is removed locally instead of by refetching, and a missing Position
        // defaults to 0. For example, deleting the third row returns Position 2, index 2 is
        // removed and the later rows each move up one.
        if(requestCode == 200 && resultCode == RESULT_OK){
            comVideoList.remove(data.getIntExtra("Position",0));
            baseAdapter.notifyDataSetChanged();//更新适配器
        }
    }
}
