/*
 * Shows one product passed in the launching Intent as a string array, lets the user pick a
 * quantity between 1 and a stock cap with a running total, and places an order by POSTing that
 * quantity with the typed shipping fields. A tap on the buy button checks login first. A logged-in
 * tap disables the button and posts the request onto a background HandlerThread, which initData
 * starts and onDestroy stops. Results come back to the main-thread handler as messages: a toast
 * that re-enables the button, or an order number that opens the order detail and payment screens
 * and closes this one.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyGoodsActivity extends Activity {

    private Context context;
    /**
     * Product fields from the "GOODS_DETAIL" extra, read by index: 0 is sent as pro_id, 1 is the
     * name, 2 caps the quantity, 3 is the unit price parsed as a float, and 5 is the image URL.
     * The array needs at least six entries or initViews throws.
     */
    private String[] goodsDetail;
    private LinearLayout back;
    private ImageView picIv;
    private TextView goodsNameTv, priceTv, buyNumTv, finalPriceTv, botBuyNumTv;
    private Handler myHandler;
    private HandlerThread handlerThread;//用于获得子线程Looper中的handler，进行数据网络获取操作，这样不会阻塞线程
    private Runnable runnable1;

    /**
     * Values of Message.what understood by handler; anything else is ignored by its switch.
     */
    private final int TOAST_MESSAGE = 1,
            HAVE_GET_ORDER = 2;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private EditText addressEt, contactsEt, phoneEt, detailEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_goods);

        // initData must run first because initViews reads goodsDetail while filling the views.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting ends the background looper and thread, and any request runnable still queued on
        // myHandler is dropped.
        handlerThread.quit();
    }

    private void initData() {
        context = this;
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        // Bound to the background looper, so runnables posted here run off the main thread.
        myHandler = new Handler(handlerThread.getLooper());

        goodsDetail = getIntent().getStringArrayExtra("GOODS_DETAIL");
    }

    private void initViews() {
        // set back
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        picIv = (ImageView) findViewById(R.id.picIv);
        ImageLoader.getInstance().displayImage(goodsDetail[5], picIv, ImageLoaderUtils.showPicOptions);

        goodsNameTv = (TextView) findViewById(R.id.goodsNameTv);
        goodsNameTv.setText(goodsDetail[1]);

        priceTv = (TextView) findViewById(R.id.priceTv);
        priceTv.setText(goodsDetail[3]);

        buyNumTv = (TextView) findViewById(R.id.buyNumTv);

        finalPriceTv = (TextView) findViewById(R.id.finalPriceTv);
        // The total starts as the plain unit price; the quantity taps below rewrite it with a "￥"
        // prefix and the multiplied amount.
        finalPriceTv.setText(goodsDetail[3]);

        botBuyNumTv = (TextView) findViewById(R.id.botBuyNumTv);

        addressEt = (EditText) findViewById(R.id.et1);
        contactsEt = (EditText) findViewById(R.id.et2);
        phoneEt = (EditText) findViewById(R.id.et3);
        detailEt = (EditText) findViewById(R.id.et4);

        findViewById(R.id.buyGoodsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users get a toast and the login screen, and no request is sent.
                if (!userInfo.isLogin()){
                    ToastUtil.shortToast(getApplicationContext(), "请先登录！");
                    Intent intent = new Intent();
                    intent.setClass(context, ActivityLogin.class);
                    startActivity(intent);
                } else {
                    // Blocks repeat orders while one is in flight; only a TOAST_MESSAGE reaching
                    // handler enables the button again.
                    view.setEnabled(false);
                    runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            HttpUtils http = new HttpUtils();
                            // A 20-second timeout, and a cache expiry of 0 so the order POST is
                            // never answered from the HTTP cache.
                            http.configTimeout(20000);
                            http.configRequestThreadPoolSize(10);
                            http.configCurrentHttpCacheExpiry(0);
                            http.configResponseTextCharset("UTF-8");
                            // makeParams runs here, on the background thread, and reads the
                            // quantity and the four text fields as they stand when the runnable
                            // executes.
                            http.send(HttpRequest.HttpMethod.POST,
                                    "https://shop.example/index.php/port/pro_order/order",
                                    makeParams(),
                                    new RequestCallBack<String>() {

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            // The failure toast also goes through TOAST_MESSAGE,
                                            // so the button becomes usable again.
                                            handler.obtainMessage(TOAST_MESSAGE, "网络请求失败，请查看你的网络连接！").sendToTarget();
                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo)
                                        {
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                int code = jsonObject.getInt("code");
                                                // On code 200 the first element of "data" carries
                                                // order_number, and HAVE_GET_ORDER is queued before
                                                // the toast, so the handler opens the next screens
                                                // and then shows the server's message. Any other
                                                // code only toasts "message".
                                                if (code == 200){
                                                    JSONObject orderNumJson = jsonObject.getJSONArray("data").getJSONObject(0);
                                                    Message m = new Message();
                                                    m.what = HAVE_GET_ORDER;
                                                    m.obj = orderNumJson.getString("order_number");
                                                    handler.sendMessage(m);
                                                }
                                                Message m = new Message();
                                                m.what = TOAST_MESSAGE;
                                                m.obj = jsonObject.getString("message");
                                                handler.sendMessage(m);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                        }
                    };
                    myHandler.post(runnable1);
                }
            }
        });
        findViewById(R.id.addBuyNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buyNum = Integer.parseInt(buyNumTv.getText().toString());
                // The cap is matched exactly, so the counter climbs one step at a time up to
                // goodsDetail[2] and stops there.
                if(buyNum == Integer.parseInt(goodsDetail[2])){
                    Toast.makeText(BuyGoodsActivity.this, "不能再多啦~", Toast.LENGTH_SHORT).show();
                } else {
                    buyNumTv.setText(buyNum + 1 + "");
                    // Example: with price "12.5" and quantity 2, an add tap sets buyNumTv to "3",
                    // the total to "￥37.5" and the bottom line to "共3件商品".
                    finalPriceTv.setText("￥" +
                            Float.parseFloat(goodsDetail[3]) * (buyNum + 1) + "");
                    botBuyNumTv.setText("共" + (buyNum + 1) + "件商品");
                }
            }
        });
        findViewById(R.id.cutBuyNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buyNum = Integer.parseInt(buyNumTv.getText().toString());
                // One is the floor; with price "12.5" at quantity 3, a cut tap gives "2" and
                // "￥25.0".
                if(buyNum == 1){
                    Toast.makeText(BuyGoodsActivity.this, "不能再少啦~", Toast.LENGTH_SHORT).show();
                } else {
                    buyNumTv.setText(buyNum - 1 + "");
                    finalPriceTv.setText("￥" +
                            Float.parseFloat(goodsDetail[3]) * (buyNum - 1) + "");
                    botBuyNumTv.setText("共" + (buyNum - 1) + "件商品");
                }
            }
        });
    }

    //创建RequestParams封装参数
    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        // The server receives an MD5 digest of the stored token joined to a fixed suffix, not the
        // stored token itself.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        params.addBodyParameter("pro_id", goodsDetail[0]);
        // The quantity is the displayed counter text, so it is whatever the add and cut buttons
        // left it at.
        params.addBodyParameter("buy_num", buyNumTv.getText().toString());
        params.addBodyParameter("phone", phoneEt.getText().toString());
        params.addBodyParameter("contacts", contactsEt.getText().toString());
        params.addBodyParameter("address", addressEt.getText().toString());
        params.addBodyParameter("detail", detailEt.getText().toString());
        return params;
    }

    /**
     * Created during field initialization on the thread that builds the activity, the main thread,
     * so handleMessage runs where toasts and startActivity are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST_MESSAGE:
                    Toast.makeText(BuyGoodsActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    findViewById(R.id.buyGoodsBtn).setEnabled(true);
                    break;
                case HAVE_GET_ORDER:
                    // The order detail screen starts before the payment screen, so payment sits on
                    // top and backing out of it lands on the order detail; finish removes this
                    // screen from under both.
                    Intent intentOrderForm = new Intent(context, MyOrderFormDetailActivity.class);
                    intentOrderForm.putExtra("ORDER_NUMBER", (String) msg.obj);
                    startActivity(intentOrderForm);

                    Intent intentPay = new Intent(context, BuyGoodsPayActivity.class);
                    intentPay.putExtra("ORDER_NUMBER", (String) msg.obj);
                    startActivity(intentPay);
                    finish();
                    break;
            }
        }
    };
}
