/*
 * Lists the institutions linked to the signed-in user and opens OrganizationBand for the one
 * tapped. onCreate starts a background HandlerThread, binds the views, then posts a runnable to
 * that thread; the runnable sends a GET request with a hashed token. On a 200 response, each
 * entry's id and name are stored as a two-element array in insList. A FINISH_GET_INSLIST message
 * then makes the main-thread handler install the list adapter and click listener. insList is
 * shared by the network callback, the adapter and the click handler, and the background thread is
 * quit in onDestroy.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInstitutionActivity extends Activity{
    /**
     * Background thread whose looper backs myHandler; it is started in initData and quit in
     * onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;
    private UserInfo userInfo;
    private ListView lv;
    private List<String[]> insList;
    private LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_institution);
        // Order matters: initData must create myHandler, userInfo and insList before getInsList
        // posts to the handler and the callback writes into the list.
        initData();
        initViews();
        getInsList();
    }
    private void initData(){
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        userInfo = UserInfo.sharedUserInfo();
        // Each element is {id, name}. Index 0 feeds the id label and the "school" extra; index 1
        // feeds the name label and the "ORG_NAME" extra.
        insList = new ArrayList<String[]>();
    }
    private void initViews(){
        back = (LinearLayout)findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv = (ListView) findViewById(R.id.lv);
    }
    private void getInsList(){
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                // Sets an 8000 ms timeout, a pool of up to 10 request threads, a cache expiry of 0
                // and UTF-8 decoding of the response text.
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                // The runnable only starts the request; the response arrives later through the
                // callback below.
                http.send(HttpRequest.HttpMethod.GET,
                        "https://www.app-server.example/index.php/port/institution/user_institution_list",
                        makeParams(),
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception, String message) {

                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    int code = jsonObject.getInt("code");
                                    // Any other code leaves insList empty and sends no message, so
                                    // the list never gets an adapter.
                                    if(code == 200){
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        // If a row lacks "id" or "name", getString throws
                                        // JSONException. Rows read before it stay in insList, the
                                        // catch prints the trace, and the finish message is not
                                        // sent.
                                        for(int i=0;i<jsonArray.length();i++){
                                            JSONObject jsonObject3 = jsonArray.getJSONObject(i);
                                            String id = jsonObject3.getString("id");
                                            String name = jsonObject3.getString("name");
                                            insList.add(new String[]{id,name});
                                        }
                                        handler.sendEmptyMessage(FINISH_GET_INSLIST);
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
     * The only query parameter is "token": the MD5 of the user's token followed by a fixed suffix
     * string.
     */
    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
        return params;
    }
    /**
     * What-code telling handler that insList is filled and the list can be bound.
     */
    private final int FINISH_GET_INSLIST = 1;
    /**
     * Built on the main thread with the default constructor, so handleMessage runs on the main
     * looper, where the ListView may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case FINISH_GET_INSLIST:
                    // A new adapter is built each time the message arrives. It reads insList
                    // directly, so its count and rows follow that list.
                    lv.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return insList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return insList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Rows are recycled: a reused convertView carries its Holder as the
                            // tag, so findViewById runs only when a row is first inflated from
                            // city_item.
                            Holder holder = null;
                            if(convertView != null){
                                holder = (Holder)convertView.getTag();
                            } else {
                                convertView = getLayoutInflater().inflate(R.layout.city_item, null);
                                holder = new Holder();
                                holder.tv_city = (TextView)convertView.findViewById(R.id.tv_city);
                                holder.tv_id = (TextView)convertView.findViewById(R.id.tv_id);
                                convertView.setTag(holder);
                            }
                            holder.tv_id.setText(insList.get(position)[0]);
                            holder.tv_city.setText(insList.get(position)[1]);
                            return convertView;
                        }

                        class Holder {
                            TextView tv_id;
                            TextView tv_city;
                        }
                    });
                    // position indexes insList directly, matching the adapter's rows one to one.
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            intent.putExtra("school",insList.get(position)[0]);
                            intent.putExtra("ORG_NAME",insList.get(position)[1]);
                            intent.setClass(getApplicationContext(),OrganizationBand.class);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background looper so its thread ends along with the activity.
        handlerThread.quit();
    }
}
