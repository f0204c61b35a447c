/*
 * Lists city names fetched from the server and opens a ranking screen for the one tapped, either a
 * city ranking or an institution ranking depending on the "band" extra. onCreate shows a hint
 * overlay until it is dismissed once, picks the endpoint path from band and calls loadData. The
 * GET callback flattens the response map into cityList and sends message 200 to handler, which
 * then calls initViews to attach the list adapter. The title button opens ApplyForOrgActivity.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.CitySLBean;
import com.bellevex.juniorstrong.bean.VIPUserInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BandCitySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ListView listView;
    private LinearLayout mBack;
    /**
     * Replaced by a new instance in initViews, the one the ListView actually uses.
     */
    private MyAdapter mAdapter = new MyAdapter();
    private List<VIPUserInfoBean> vipItemList = new ArrayList<VIPUserInfoBean>();
    /**
     * Filled only by the loadData callback; the adapter and onItemClick index it directly by list
     * position.
     */
    private List<String> cityList = new ArrayList<String>();

    private Intent intent;
    /**
     * Both start empty; a band other than "city" or "jigou" leaves url empty, and the request then
     * goes to the bare port path.
     */
    private String band = "";
    private String url = "";

    private TextView help_text;
    private RelativeLayout prompt_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bandcity_select);

        prompt_message = (RelativeLayout) findViewById(R.id.prompt_layout);

        // The flag defaults to true, so the hint is visible on first use and stays hidden after
        // the user taps it, which stores false.
        SharedPreferences pref = getSharedPreferences("fristrun", MODE_PRIVATE);//创建文件
        Boolean isSoupon = pref.getBoolean("bandcity_ischeck",true);            //获取保存的数据
        if (isSoupon){
            prompt_message.setVisibility(View.VISIBLE);
        }else{
            prompt_message.setVisibility(View.GONE);
        }

        prompt_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prompt_message.setVisibility(View.GONE);
                SharedPreferences pref = getSharedPreferences("fristrun", MODE_PRIVATE);//创建文件
                SharedPreferences.Editor sharedata = pref.edit(); //获取编辑对象
                sharedata.putBoolean("bandcity_ischeck", false); //保存数据
                // commit writes the preference synchronously, so the flag is already saved when
                // this returns.
                sharedata.commit();         //提交
            }
        });

        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 退出 */
                BandCitySelectActivity.this.finish();
            }
        });

        intent = getIntent();
        band = intent.getStringExtra("band");
        if (band.equals("city")){
            url = "/rank/city";
        }else if (band.equals("jigou")){
            url = "/rank/institution";
        }

        findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BandCitySelectActivity.this, ApplyForOrgActivity.class);
                startActivity(intent);
            }
        });

        loadData();

    }

    /**
     * Called from handler only after the data has arrived, so listView stays null until the first
     * successful load.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_bangcityselect_listview);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setOnItemClickListener(this);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycles rows: a reused convertView carries its Holder in the tag, and a new row is
         * inflated and tagged once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;

            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.city_item, null);
                holder = new Holder();
                holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                convertView.setTag(holder);
            }

            holder.tv_city.setText(cityList.get(position));
            return convertView;

        }

        class Holder {
            TextView tv_city;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped name goes out as the "city" extra, and band decides whether
        // TemperatureCityBand or OrganizationBand receives it.
        intent = new Intent();
        intent.putExtra("city", cityList.get(position));
        if (band.equals("city")){
            intent.setClass(getApplicationContext(), TemperatureCityBand.class);
        }else if (band.equals("jigou")){
            intent.setClass(getApplicationContext(), OrganizationBand.class);
        }

        startActivity(intent);
    }

    public void loadData() {
        HttpUtils http = new HttpUtils();       //网络封装类，由xUtils提供
        http.configTimeout(5000);       //设置网络请求超时5秒
        http.configRequestThreadPoolSize(10);      //设置发送请求的设置池最大值
        http.configResponseTextCharset("UTF-8");    //设置服务器返回的数据编码方式

        //设置数据交互方式，参数1是以什么方式进行交互
        //参数2是服务器地址
        //参数3是要上传的参数数据
        http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port" + url,
                makeParams(),
                new RequestCallBack<String>() {
                    //如果请求过程失败，则接口回调此方法
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }

                    //调用方法完成
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // Gson maps the body onto CitySLBean; a non-200 code leaves cityList
                        // untouched and sends no message.
                        Gson json = new Gson();
                        CitySLBean cityBean = json.fromJson(responseInfo.result, CitySLBean.class);
                        if (cityBean.getCode() == 200) {
                            Map<String,List<String>> cityMap = cityBean.getData();

                            // Lists are concatenated in the map's iteration order, e.g.
                            // {"A":["x","y"],"B":["z"]} gives cityList x, y, z.
                            for (Map.Entry<String,List<String>> list : cityMap.entrySet()) {
                                for (int i=0; i<list.getValue().size(); i++) {
                                    cityList.add(list.getValue().get(i));
                                }
                            }

                            // Message 200 makes handler call initViews; handler does not read obj.
                            Message msg = new Message();
                            msg.what = 200;
                            msg.obj = vipItemList;    //要传的数据，传null或不传都可以
                            handler.sendMessage(msg);           //调用发送（用handler）
                        }
                    }
                });
    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // Math.random()*10 lies in [0,10); adding 1 and truncating gives an integer from 1 to 10,
        // e.g. 0.37 becomes 4.7 and then 4.
        String randomValue = String.valueOf((int) (Math.random() * 10 + 1));
        params.addQueryStringParameter("cityss", randomValue);
        // count is fixed at 999 on every request.
        params.addQueryStringParameter("count", "999");
        return params;
    }

    /**
     * Field-initialized, so it is bound to the constructing thread's looper; only what 200
     * triggers anything.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    initViews();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
