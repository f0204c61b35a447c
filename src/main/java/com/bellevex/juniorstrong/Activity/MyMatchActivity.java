/*
 * Shows the matches the signed-in user takes part in, each as a picture with a status badge, and
 * opens RaceDetailActivity for a tapped row. onCreate binds the title bar and the list, then
 * loadData sends a GET request with a hashed token. On code 200, the body is parsed with Gson into
 * MyMatchBean and its entries are appended to mlist. SUCCESS_DATA_RECEIVE then tells the
 * main-thread handler to install MyAdapter and the click listener. mlist is shared by the
 * callback, the adapter and the click handler.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.MyMatchBean;
import com.bellevex.juniorstrong.bean.MyMatchList;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMatchActivity extends Activity {

    /**
     * What-code sent once the match data has been added to mlist.
     */
    private static final int SUCCESS_DATA_RECEIVE = 1;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private LinearLayout title_bar;
    private TextView title_name;
    private List<MyMatchList> mlist;
    private MyMatchList matchList;
    private ListView myMatchlv;
    /**
     * Badge drawables indexed by match state: state "0" uses index 0, up to state "4" using index
     * 4.
     */
    private int[] icon_status={R.drawable.not_apply,R.drawable.not_capture,R.drawable.not_post_works,R.drawable.choose_ing,R.drawable.counselor_alreadly};

    private MyAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_match);
        myMatchlv= (ListView) findViewById(R.id.lv_fragmentmine_reward);

        title_name= (TextView) findViewById(R.id.tv_title_text);
        title_name.setText("我的比赛");

        title_bar = (LinearLayout) findViewById(R.id.ll_title_left);
        title_bar.setVisibility(View.VISIBLE);
        title_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
        loadData();

        mlist=new ArrayList<>();


    }
    //给定获取已经比赛的状态
    private void loadData(){
        HttpUtils http=new HttpUtils();
        // Sets a 20 * 1000 = 20000 ms timeout, up to 10 request threads, a cache expiry of 200 and
        // UTF-8 response text.
        http.configTimeout(20*1000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(200);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/match/user_state", makeParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Shows a short toast with the failure message; nothing is added to mlist and the
                // list gets no adapter.
                Toast.makeText(getApplicationContext(),"失败--> "+s,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject=new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");
                    // Only codes 200 and 400 are handled; any other code falls through with no
                    // effect.
                    switch (code){
                        case 200:
                            Gson json = new Gson();
                            // The same response text is parsed twice: once with JSONObject to read
                            // the code, and once with Gson into the bean.
                            MyMatchBean bean = json.fromJson(responseInfo.result, MyMatchBean.class);
                            // A null data array still sends the message, so the list is bound with
                            // zero rows.
                            if (bean.getData() != null) {
                                for (MyMatchList data : bean.getData()) {
                                    mlist.add(data);
                                }
                            }
                            handler.sendEmptyMessage(SUCCESS_DATA_RECEIVE);
                            break;
                        case 400:

                            // Code 400 is treated as a login problem and only shows a toast asking
                            // the user to log in again.
                            Toast.makeText(getApplicationContext(),"登录异常，请重新登录",Toast.LENGTH_SHORT).show();

                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //自定义myadapter
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        /**
         * getItem and getItemId return null and 0. Nothing here uses them, because the click
         * listener reads mlist by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // A new row inflates item_fragmentmine_match and stores a ViewHolder as its tag; a
            // recycled row gets its holder back from the tag.
            if (convertView==null){
                holder=new ViewHolder();
                convertView = LayoutInflater.from(MyMatchActivity.this).
                        inflate(R.layout.item_fragmentmine_match, null);
                holder.mHead = (ImageView) convertView.findViewById(R.id.image_match_icon);
                // The picture is full width and 39% of MainActivity.displayWidth high, with a 10
                // px margin on each side. For example, a width of 1080 gives 1080 * 0.39 = 421.2,
                // cast to 421 px.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) (MainActivity.displayWidth*0.39f));
                layoutParams.setMargins(10,10,10,10);
                holder.mHead.setLayoutParams(layoutParams);
                holder.mStatus = (ImageView) convertView.findViewById(R.id.icon_match_status);
                convertView.setTag(holder);
            }
            else{
                holder= (ViewHolder) convertView.getTag();
            }

            // matchList only holds the row currently being drawn.
            matchList=mlist.get(position);
            ImageLoader.getInstance().displayImage(matchList.getPic_url(), holder.mHead);
            // State "3", for example, sets icon_status[3]. A state outside "0" to "4" leaves the
            // badge unchanged, which on a recycled row is the previous row's image.
            switch (matchList.getState()) {
                case "0":
                    holder.mStatus.setImageResource(icon_status[0]);
                    break;
                case "1":
                    holder.mStatus.setImageResource(icon_status[1]);
                    break;
                case "2":
                    holder.mStatus.setImageResource(icon_status[2]);
                    break;
                case "3":
                    holder.mStatus.setImageResource(icon_status[3]);
                    break;
                case "4":
                    holder.mStatus.setImageResource(icon_status[4]);
                    break;
                default:
                    break;
            }
            return convertView;

        }
        public final class ViewHolder {
            public ImageView mHead;
            public ImageView mStatus;
        }
    }
    /**
     * Main-thread handler: each SUCCESS_DATA_RECEIVE builds a fresh MyAdapter over mlist and sets
     * the row click listener.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_DATA_RECEIVE:
                    //刷新view,数据适配器
                    mAdapter = new MyAdapter(MyMatchActivity.this);
                    //给listView绑定适配器
                    myMatchlv.setAdapter(mAdapter);

                    myMatchlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(MyMatchActivity.this, RaceDetailActivity.class);
                            // Sends the tapped match's id to RaceDetailActivity as "RACE_ID".
                            intent.putExtra("RACE_ID", mlist.get(position).getId());
                            startActivity(intent);
                        }
                    });


                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Adds a single "token" query parameter: the MD5 of the user's token followed by a fixed
     * suffix string.
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
        return params;
    }


}
