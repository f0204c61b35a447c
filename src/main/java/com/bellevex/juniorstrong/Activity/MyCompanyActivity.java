/*
 * Lists the current user's companies. A request is posted to a private HandlerThread, and its
 * reply is parsed into String arrays appended to comList. A FINISH_GET_COM_LIST message then makes
 * the main-thread handler install an adapter and a click listener over that list. Tapping an
 * approved company opens its detail screen for a result, and RESULT_OK from that screen clears the
 * list and fetches it again. A failed request leaves the list empty with no message.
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
import android.widget.Toast;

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

public class MyCompanyActivity extends Activity{
    private LinearLayout back;
    private ListView lv;
    /**
     * The message that tells the main-thread handler the list is filled, and the request code for
     * the detail screen.
     */
    private final int FINISH_GET_COM_LIST=1;
    private final int SET_INFO_REQ_CODE=2;
    /**
     * Each array holds, in order: 0 uid, 1 id, 2 logo, 3 numbers, 4 tel, 5 name, 6 create_at, 7
     * state, 8 about, 9 contact. The adapter and the click listener depend on these positions.
     */
    private List<String[]>comList;
    private Context context;
    private UserInfo userInfo= UserInfo.sharedUserInfo();
    /**
     * Built during construction on the main thread, so the adapter is set on the UI thread. Every
     * FINISH message installs a fresh adapter over the same comList.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case FINISH_GET_COM_LIST:
                    lv.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // The adapter reads comList live, so clearing the list followed by
                            // notifyDataSetChanged empties the rows without replacing the adapter.
                            return comList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return comList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            ViewHolder holder;
                            // A new row is inflated and its views looked up only when no recycled
                            // view is offered. Recycled rows reuse the holder stored in the tag.
                            if(convertView==null){
                                holder=new ViewHolder();
                                convertView= LayoutInflater.from(context).inflate(R.layout.item_my_company_list,null);
                                holder.mHead=(ImageView)convertView.findViewById(R.id.iv_videoitem_logo);
                                holder.mVideoName=(TextView)convertView.findViewById(R.id.tv_videoitem_name);
                                holder.mVideoSignature=(TextView)convertView.findViewById(R.id.tv_videoitem_signature);
                                holder.mVideoUptime=(TextView)convertView.findViewById(R.id.tv_videoitem_uptime);
                                holder.tv_video_temperature=(TextView)convertView.findViewById(R.id.tv_video_temperature);
                                holder.viewNumTv=(TextView)convertView.findViewById(R.id.viewNumTv);
                                holder.shareNumTv=(TextView)convertView.findViewById(R.id.shareNumTv);
                                holder.zanNumTv=(TextView)convertView.findViewById(R.id.zanNumTv);
                                holder.videoUrl=(TextView)convertView.findViewById(R.id.videoUrl);
                                convertView.setTag(holder);
                            }else{
                                holder=(ViewHolder)convertView.getTag();
                            }
                            String[] comInfo=comList.get(position);
                            // Only the name (index 5) and the logo URL (index 2) are bound to each
                            // row.
                            holder.mVideoName.setText(comInfo[5]);
                            ImageLoader.getInstance().displayImage(comInfo[2],holder.mHead, ImageLoaderUtils.showPicOptionsVideoImg);

                            return convertView;
                        }
                        final class ViewHolder{
                            public ImageView mHead;  //代表用户头像这个Icon控件
                            public TextView mVideoName; //代表用户名这个TextView控件
                            public TextView mVideoUptime; //代表用户发布时间这个TextView 控件
                            public TextView mVideoSignature;// 代表用户视频的标题
                            public TextView tv_video_temperature;// 代表用户视频的热度
                            public TextView viewNumTv;// 代表观看数这个TextView 控件
                            public TextView zanNumTv; //代表点赞数这个TextView控件
                            public TextView shareNumTv; //代表转发数这个TextView控件
                            public TextView videoUrl; //代表视频Url这个TextView 控件
                        }
                    });
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // State is index 7. "1" opens the detail screen with the company id
                            // from index 1. "0" shows "This company is under review, please wait
                            // patiently". Any other value does nothing.
                            String comState=comList.get(position)[7];
                            switch(comState){
                                case "1":
                                    Intent intent=new Intent(context,MyCompanyDetailActivity.class);
                                    intent.putExtra("cid",comList.get(position)[1]);
                                    startActivityForResult(intent,SET_INFO_REQ_CODE);
                                    break;
                                case "0":
                                    Toast.makeText(MyCompanyActivity.this,"此公司审核中 请耐心等待",Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company);
        initData();
        initViews();
        getData();
    }

    private void initData() {
        context=this;
        // The thread must be started before getLooper, because getLooper returns null for a thread
        // that is not alive yet.
        handlerThread=new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler =new Handler(handlerThread.getLooper());
        // The list exists before getData runs, so the callback always has a list to append to.
        comList=new ArrayList<>();
    }

    private void initViews() {
        back=(LinearLayout)findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv=(ListView)findViewById(R.id.lv);
    }

    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;
    /**
     * Each call builds a new runnable and posts it to the background looper. The request itself is
     * sent asynchronously from there.
     */
    private void getData() {
        runnable1=new Runnable() {
            @Override
            public void run() {
                HttpUtils http=new HttpUtils();
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                // A cache expiry of 0 keeps a refetch after the detail screen from returning the
                // earlier cached reply.
                http.configCurrentHttpCacheExpiry(0l);
                http.configResponseTextCharset("UTF-8");

                http.send(HttpRequest.HttpMethod.GET, "https://www.campus-portal.example/index.php/port/mycompany/companyList", makeParams(), new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject=new JSONObject(responseInfo.result);
                            int code=jsonObject.getInt("code");
                            // Only code 200 is parsed. Any other code leaves comList untouched and
                            // sends no message.
                            if(code==200){
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                for (int i=0;i<jsonArray.length();i++){
                                    // If an item lacks any of the ten keys, getString throws after
                                    // earlier items were already added. No message is sent, so no
                                    // rows are shown.
                                    JSONObject item=jsonArray.getJSONObject(i);
                                    String uid=item.getString("uid");
                                    String id=item.getString("id");
                                    String logo=item.getString("logo");
                                    String numbers=item.getString("numbers");
                                    String tel=item.getString("tel");
                                    String name=item.getString("name");
                                    String create_at=item.getString("create_at");
                                    String state=item.getString("state");
                                    String about=item.getString("about");
                                    String contact=item.getString("contact");
                                    // The array order must match the indexes used by getView and
                                    // the click listener.
                                    comList.add(new String[]{uid,id,logo,numbers,tel,name,create_at,state,about,contact});
                                }
                                // Sent once after the loop, so the adapter is created with every
                                // parsed company already in comList.
                                handler.sendEmptyMessage(FINISH_GET_COM_LIST);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }});
            }
        };
        myHandler.post(runnable1);
    }

    private RequestParams makeParams() {
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("token",MD5Utils.getMD5(userInfo.getToken()+"<TOKEN_SALT>"));
        // Asks for up to 999 companies in one request.
        params.addQueryStringParameter("count","999");
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the detail screen triggers a refresh. Other results keep the
        // current rows.
        if(requestCode==SET_INFO_REQ_CODE&&resultCode==RESULT_OK){
            // Clearing and notifying removes the old rows right away. The refetch then appends
            // fresh rows and installs a new adapter, so nothing is listed twice.
            comList.clear();
            ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
            getData();
        }
    }
}
