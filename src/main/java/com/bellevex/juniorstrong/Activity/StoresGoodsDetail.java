/*
 * Shows one store product, fetched by the id in the GOODS_ID extra, and forwards its details to
 * BuyGoodsActivity when the buy button is tapped. onCreate sets up a background HandlerThread,
 * binds the views, then posts a runnable to that thread which sends the GET request. A response
 * with code 200 fills goodsDetail from the first element of the data array. It then sends
 * FINISH_GET_GOODS_DETAIL to the main handler, which puts the name, detail, price and picture on
 * screen. The background thread is stopped in onDestroy.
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
import com.bellevex.juniorstrong.Utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StoresGoodsDetail extends Activity {

    private LinearLayout back;
    private ImageView goodsIv;
    private TextView goodsDetTv, detailTv, priceTv;
    private Context context;
    private Handler myHandler;
    /**
     * Background thread whose looper backs myHandler; it only starts the request and is quit in
     * onDestroy.
     */
    private HandlerThread handlerThread;
    private Runnable runnable1;
    /**
     * Message code the request callback sends to handler once goodsDetail is filled.
     */
    private final int FINISH_GET_GOODS_DETAIL = 1;
    private String goodsId;
    /**
     * Order is id, name, num, price, detail, picture URL; the UI reads indices 1, 3, 4 and 5. It
     * is null until a successful response, so a buy tap before then does nothing.
     */
    private String[] goodsDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_goods_detail);
        // initData must run first: it creates myHandler, which getGoodsDetail posts to, and it
        // reads goodsId, which makeParams sends.
        initData();
        initViews();
        getGoodsDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerThread.quit();
    }

    private void initData(){
        context = this;
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        goodsId = getIntent().getStringExtra("GOODS_ID");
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
        goodsIv = (ImageView) findViewById(R.id.goodsIv);
        goodsDetTv = (TextView) findViewById(R.id.goodsDetTv);
        priceTv = (TextView) findViewById(R.id.priceTv);
        detailTv = (TextView) findViewById(R.id.detailTv);
        findViewById(R.id.buyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsDetail == null) return;
                Intent intent = new Intent(context, BuyGoodsActivity.class);
                // The whole six-element array goes along, in the order described at goodsDetail.
                intent.putExtra("GOODS_DETAIL", goodsDetail);
                startActivity(intent);
            }
        });
    }

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * activity, which lets handleMessage update views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case FINISH_GET_GOODS_DETAIL:
                    // Reads indices 5, 1, 4 and 3 for picture, name, detail and price; goodsDetail
                    // is set just before this message is sent.
                    ImageLoader.getInstance().displayImage(goodsDetail[5], goodsIv, ImageLoaderUtils.showPicOptions);
                    goodsDetTv.setText(goodsDetail[1]);
                    detailTv.setText(goodsDetail[4]);
                    priceTv.setText(goodsDetail[3]);
                    break;
            }
        }
    };


    private void getGoodsDetail() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                // A cache expiry of 0 keeps xUtils from reusing an earlier GET response, so each
                // opening fetches the details again.
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(
                        HttpRequest.HttpMethod.GET,
                        "https://www.app-server.example/index.php/port/home_page/product_details",
                        makeParams(),
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                ToastUtil.shortToast(context, "网络请求失败，请查看你的网络连接！");
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    // Other codes are dropped without a message, leaving the views
                                    // empty and the buy button doing nothing.
                                    if (jsonObject.getInt("code") == 200) {
                                        // Only the first product in data is used. A missing key
                                        // throws JSONException, which is caught below, so no
                                        // message is sent.
                                        JSONObject jsonObject1 = jsonObject.getJSONArray("data").getJSONObject(0);
                                        String id = jsonObject1.getString("id");
                                        String name = jsonObject1.getString("pro_name");
                                        String num = jsonObject1.getString("pro_num");
                                        String price = jsonObject1.getString("pro_price");
                                        String detail = jsonObject1.getString("pro_detail");
                                        String url = jsonObject1.getString("pic_url");
                                        goodsDetail = new String[]{id, name, num, price, detail, url};
                                        handler.sendEmptyMessage(FINISH_GET_GOODS_DETAIL);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                );
            }
        };
        myHandler.post(runnable1);
    }
    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        // The product id read from the GOODS_ID extra in initData.
        params.addQueryStringParameter("id", goodsId);
        return params;
    }

}
