/*
 * Lists the Pri packages stored for a cid and opens one of two detail screens when a row is
 * tapped. On creation it fetches the list from the server on a private HandlerThread. Each entry
 * from the "data" array is flattened into a String[] and appended to createdPriList. The
 * FINISH_GET_PRI_LIST message then has the main-thread `handler` attach a new adapter and click
 * listener. onRestart empties the list and fetches it again, so returning to the screen shows
 * fresh data.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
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
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyCreatedPriActivity extends Activity{
    private Context context;
    private LinearLayout mBack;
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;
    private String cid;
    private ListView lv;
    /**
     * Each entry is {name, end_time, pic, start_time, id, state}, in the order built in onSuccess.
     * The adapter and click listener read fields by these indexes.
     */
    private List<String[]> createdPriList;

    private UserInfo userInfo = UserInfo.sharedUserInfo();
    /**
     * Message.what value telling `handler` that createdPriList has been filled.
     */
    private final int FINISH_GET_PRI_LIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company_created_pri);
        initData();
        initViews();
        // Runs after initData and initViews, because the request needs myHandler and the result
        // handling needs lv.
        getGiftList();
    }

    private void initData() {
        context = this;
        cid = getIntent().getStringExtra("cid");
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        createdPriList =  new ArrayList<>();
    }

    private void initViews() {
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        lv = (ListView) findViewById(R.id.lv);

    }
    /**
     * Posts the request to the background looper. Results are appended to createdPriList, and
     * `handler` is signalled once the whole array has been read.
     */
    private void getGiftList() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0L);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET, "https://www.app-host.example/index.php/port/mycompany/myPackage",
                        makeParams(),
                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    if (jsonObject.getInt("code") == 200) {
                                        // The entries are read with getString, so a missing key
                                        // throws JSONException. That stops the loop, leaving the
                                        // entries added so far, and skips the message to
                                        // `handler`.
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            String name = jsonObject1.getString("name");
                                            String end_time = jsonObject1.getString("end_time");
                                            String pic = jsonObject1.getString("pic");
                                            String start_time = jsonObject1.getString("start_time");
                                            String id = jsonObject1.getString("id");
                                            String state = jsonObject1.getString("state");
                                            // The field order here fixes the indexes used later: 0
                                            // name, 2 pic, 4 id, 5 state.
                                            createdPriList.add(new String[]{name, end_time, pic, start_time,id,state});
                                        }
                                        // Sent only after every entry has been added, so the
                                        // adapter is built over the complete list.
                                        handler.sendEmptyMessage(FINISH_GET_PRI_LIST);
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
     * Sends the token, the cid and a count of "999".
     */
    private RequestParams makeParams( ) {
        RequestParams params = new RequestParams();
        // Derives the token the same way as MyCompanyCreatePriActivity: MD5Utils.getMD5 on the
        // user's token with the same fixed suffix.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("cid",cid);
        params.addQueryStringParameter("count","999");
        return params;
    }

    /**
     * Runs on the main looper because it is created during construction on the main thread. This
     * lets it touch lv.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_GET_PRI_LIST:


                    // A new adapter is attached on each load. It reads createdPriList directly, so
                    // it reflects later changes to the list once notified.
                    lv.setAdapter(new BaseAdapter() {

                        @Override
                        public int getCount() {
                            return createdPriList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return createdPriList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final ViewHolder holder ;
                            // Rows are recycled. A new row is inflated and its ViewHolder stored
                            // as the tag only when convertView is null; otherwise the stored
                            // holder is reused.
                            if (convertView == null) {
                                holder = new ViewHolder();
                                convertView = LayoutInflater.from(context).inflate(R.layout.item_company_created_pri_list, null);
                                holder.mHead = (ImageView) convertView.findViewById(R.id.iv_videoitem_logo);
                                holder.mVideoName = (TextView) convertView.findViewById(R.id.tv_videoitem_name);
                                holder.mVideoSignature = (TextView) convertView.findViewById(R.id.tv_videoitem_signature);
                                holder.mVideoUptime = (TextView) convertView.findViewById(R.id.tv_videoitem_uptime);
                                holder.tv_video_temperature = (TextView) convertView.findViewById(R.id.tv_video_temperature);
                                holder.viewNumTv = (TextView) convertView.findViewById(R.id.viewNumTv);
                                holder.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);
                                holder.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);
                                holder.giftTv = (TextView) convertView.findViewById(R.id.giftTv);
                                convertView.setTag(holder);
                            } else {
                                holder = (ViewHolder) convertView.getTag();
                            }

                         // Only name (0), pic (2) and id (4) are shown in the row.
                         final String[] data = createdPriList.get(position);
                            holder.mVideoName.setText(data[0]);

                            // The image is loaded from the pic value into the row's ImageView
                            // using the showPicOptionsVideoImg options.
                            ImageLoader.getInstance().displayImage(data[2], holder.mHead, ImageLoaderUtils.showPicOptionsVideoImg);
                            holder.giftTv.setText(data[4]);

                            return convertView;

                        }
                        final class ViewHolder {
                            public ImageView mHead;
                            public TextView mVideoName;
                            public TextView mVideoSignature;
                            public TextView mVideoUptime;
                            public TextView tv_video_temperature;
                            public TextView viewNumTv;
                            public TextView zanNumTv;
                            public TextView shareNumTv;
                            public TextView giftTv;
                        }

                    });
                    // Routes the tap by the entry's state: "0" opens
                    // MyCompanyAddGiftToPriceActivity, and any other value opens
                    // MyCompanyShowPriInfoActivity. Both receive cid, and the entry's id as
                    // package_id.
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                          String state = createdPriList.get(position)[5];
                            switch (state){
                                case "0":
                                    Intent intent = new Intent(context,MyCompanyAddGiftToPriceActivity.class);
                                    intent.putExtra("cid",cid);
                                    intent.putExtra("package_id",createdPriList.get(position)[4]);
                                    startActivity(intent);
                                    break;

                                // Covers every state other than "0", so unknown values also go to
                                // the info screen.
                                default:
                                    Intent intent1 = new Intent(context,MyCompanyShowPriInfoActivity.class);
                                    intent1.putExtra("cid",cid);
                                    intent1.putExtra("package_id",createdPriList.get(position)[4]);
                                    startActivity(intent1);

                            }




                        }
                    });

                    break;
            }
        }
    };

    /**
     * onSuccess only appends, so the list is cleared before fetching again; otherwise returning to
     * the screen would add duplicates. The adapter is notified first so the old rows disappear
     * while the new data loads.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        createdPriList.clear();
        // No adapter exists until the first load has finished, so the null check skips
        // notification in that case.
        if (lv.getAdapter() != null) ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
        getGiftList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quits the background looper so its thread ends with the activity.
        handlerThread.quit();
    }
}
