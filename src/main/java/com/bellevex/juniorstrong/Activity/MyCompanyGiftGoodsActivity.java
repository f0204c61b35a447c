/*
 * Loads the list of gift goods into a grid and opens a purchase screen for the gift that is
 * tapped. onCreate runs initData (background looper, empty giftList, cid from the intent), then
 * initViews (back button and grid lookup), then getGiftList. getGiftList posts a GET request on
 * the background thread. On a code-200 response the callback appends each gift as a seven-element
 * String array and messages the main-thread handler, which attaches the adapter and the click
 * listener. onDestroy quits the HandlerThread.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyGiftGoodsActivity extends Activity {
    private LinearLayout mBack;
    private GridView goodsGrid;
    private Context context;
    private String cid;
    /**
     * Each entry holds, in order: 0 id, 1 created_at, 2 value_wealth, 3 value_heat, 4 price, 5
     * pic_url, 6 name.
     */
    private List<String[]> giftList;

    private HandlerThread handlerThread;
    private Runnable runnable1;
    private Handler myHandler;
    private final int FINISH_GET_LIST = 1;
    /**
     * Created on the main thread, so the grid is updated on the UI thread after the background
     * request finishes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_GET_LIST:
                    // The adapter is attached only after giftList has been filled, so the grid has
                    // no adapter until the response arrives.
                    goodsGrid.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return giftList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return giftList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // A recycled view reuses the Holder kept in its tag; only a new view
                            // is inflated and has its children looked up.
                            Holder holder;
                            if (convertView != null) {
                                holder = (Holder) convertView.getTag();
                            } else {
                                convertView = View.inflate(context, R.layout.item_gift_goods_list, null);
                                holder = new Holder();
                                holder.goodsName=(TextView) convertView.findViewById(R.id.goodsName);
                                holder.goodsPic = (ImageView) convertView.findViewById(R.id.goodsPic);
                                holder.priceTv=(TextView) convertView.findViewById(R.id.priceTv);
                                holder.stockTv=(TextView) convertView.findViewById(R.id.stockTv);
                                convertView.setTag(holder);
                            }
                            String[] goodsBean = giftList.get(position);
                            // Index 5 is the picture URL and index 6 the gift name.
                            ImageLoader.getInstance().displayImage(goodsBean[5], holder.goodsPic, ImageLoaderUtils.showPicOptionsVideoImg);
                            holder.goodsName.setText(goodsBean[6]);
                            // The price at index 4 is wrapped in currency text, so a price of "12"
                            // is shown as "￥12元".
                            holder.priceTv.setText("￥"+goodsBean[4]+"元");
                            return convertView;
                        }

                        class Holder {
                            TextView goodsName;
                            ImageView goodsPic;
                            TextView stockTv;
                            TextView priceTv;
                        }
                    });
                    goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                           Intent intent=new Intent(context,MyCompanyBuyGiftActivity.class);
                            // The whole seven-element array goes to the purchase screen as a
                            // String array extra, together with the company cid.
                            intent.putExtra("giftInfo",giftList.get(position));
                            intent.putExtra("cid",cid);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    };

    private void getGiftList() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000); // 设置连接超时为8秒
                http.configRequestThreadPoolSize(10); // 设置并发线程数
                http.configCurrentHttpCacheExpiry(0); // 设置不提取缓存
                http.configResponseTextCharset("UTF-8");
                // Each request gets its own HttpUtils with an 8-second timeout, no cached
                // responses and UTF-8 decoding.
                http.send(
                        HttpRequest.HttpMethod.GET, // 获取方式
                        "https://www.app-server.example/index.php/port/mycompany/giftList", // 地址
                        makeParams(), // 参数
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    // Any code other than 200, or a JSONException, sends no
                                    // message, so the grid keeps no adapter and shows nothing.
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            //如果转化后的string类型key在打开的json中不存在就会抛出异常
                                            String id = jsonObject1.getString("id");//赠送礼物ID
                                            String created_at = jsonObject1.getString("created_at");
                                            String value_wealth = jsonObject1.getString("value_wealth");//财富值
                                            String value_heat = jsonObject1.getString("value_heat");//热度值
                                            String price = jsonObject1.getString("price");//价格
                                            String pic_url = jsonObject1.getString("pic_url");//图片url
                                            String name = jsonObject1.getString("name");//礼物名字
                                            // Appended in server order; the adapter and the
                                            // purchase screen both depend on this index order.
                                            giftList.add(new String[]{
                                                    id, created_at, value_wealth, value_heat, price, pic_url, name
                                            });
                                        }
                                        // Sent once, after every gift has been added, so the
                                        // adapter sees the complete list.
                                        handler.sendEmptyMessage(FINISH_GET_LIST);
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

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // The only query parameter is count 999; no cid or page is sent for this list.
        params.addQueryStringParameter("count", "999");
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company_gift_goods);
        initData();
        initViews();
        getGiftList();
    }

    private void initData() {
        context = this;
        cid = getIntent().getStringExtra("cid");
        // The HandlerThread must be started before getLooper can return a looper for myHandler.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        giftList = new ArrayList<>();
    }

    private void initViews() {
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goodsGrid = (GridView) findViewById(R.id.goodsGrid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper lets the background thread end, and any posted runnable that has not
        // run yet is discarded.
        handlerThread.quit();
    }
}
