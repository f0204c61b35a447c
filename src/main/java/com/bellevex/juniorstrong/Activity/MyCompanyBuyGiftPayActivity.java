/*
 * Shows an order fetched by its number, lets the user choose between two payment channels, and
 * starts payment through the Ping++ SDK. onCreate runs initData, initViews and then getOrderInfo
 * in that order, because the order request's callback writes to the views through the main-thread
 * handler. Each network call is posted to a background HandlerThread, and its results come back as
 * messages to that handler, which fills the labels or reacts to payment outcomes. A successful
 * charge request hands the response body to Pingpp.createPayment. The outcome arrives in
 * onActivityResult, which maps it onto the same handler messages.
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
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pingplusplus.android.Pingpp;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyBuyGiftPayActivity extends Activity {
    /**
     * Set to this activity in initData; the payment callbacks cast it back to Activity for the
     * SDK.
     */
    private Context context;
    private LinearLayout mBack;
    private Handler handler, myHandler;
    private HandlerThread handlerThread;
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    private Runnable alipayRunnable,wxRunnable,orderInfoRunnable;

    private TextView nameTv,orderNumTv,priTv;
    private TextView commitBtn;
    /**
     * Received from the buy screen; it is sent with both the order lookup and the charge request.
     */
    private String order_number;
    /**
     * Holds the name, order number and amount, in that order; the lookup callback writes it just
     * before sending FINISH_GET_ORD_INFO.
     */
    private String[] orderInfo;

    private ImageView yuan1,yuan2;
    /**
     * 0 selects the alipay channel and 1 the wx channel; as an int field it starts at 0, so
     * committing without making a choice uses alipay.
     */
    private int wayToPayPosition;

    /**
     * Message codes: 1 fills the order labels, and 2 to 4 report payment outcomes from
     * onActivityResult or from a failed charge request.
     */
    private final int FINISH_GET_ORD_INFO = 1;
    private final int PAY_SUCCESS = 2;
    private final int PAY_FAIL = 3;
    private final int PAY_CANCELD = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company_buy_gift_pay);
        initData();
        initViews();
        getOrderInfo();
    }

    private void initData(){
        context = this;

        // Background looper on which the lookup and charge runnables run.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());

        Intent intent = getIntent();
        order_number = intent.getStringExtra("order_number");

        // Bound to the main looper; every branch touches views, so all results pass through here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FINISH_GET_ORD_INFO:
                        nameTv.setText(orderInfo[0]);
                        orderNumTv.setText(orderInfo[1]);
                        priTv.setText("￥"+orderInfo[2]);
                        break;
                    // Success restores the button's look and closes the screen. Failure restores
                    // the look and re-enables the button. Cancel restores only the look, because
                    // onActivityResult has already re-enabled the button.
                    case PAY_SUCCESS:
                        commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case PAY_FAIL:
                        commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                        commitBtn.setEnabled(true);
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    case PAY_CANCELD:
                        commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                        Toast.makeText(context, "您取消了支付", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    private void initViews(){
        //返回按钮的监听
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameTv = (TextView) findViewById(R.id.nameTv);
        orderNumTv = (TextView) findViewById(R.id.orderNumTv);
        priTv = (TextView) findViewById(R.id.priTv);
        commitBtn = (TextView)findViewById(R.id.commitBtn);

        yuan1 = (ImageView)findViewById(R.id.yuan1);
        yuan2 = (ImageView)findViewById(R.id.yuan2);

        // The switch runs before the greying below, so any request is already queued when the
        // button is disabled.
        findViewById(R.id.commitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点提交后变灰，等待服务器回调
                switch (wayToPayPosition){
                    // 0 and 1 match the positions set in setWayToPay. Any other value sends
                    // nothing, but the button is still greyed and disabled below.
                    case 0:
                        //支付宝支付
                        alipayRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the HandlerThread, with a 20-second timeout for the
                                // charge request against 8 seconds for the order lookup.
                                HttpUtils http = new HttpUtils();
                                http.configTimeout(20 * 1000);
                                http.configRequestThreadPoolSize(10);
                                http.configCurrentHttpCacheExpiry(0);//单独为当前请求设置缓存时间
                                http.configResponseTextCharset("UTF-8");//也可以指定设置文本分析的编码方式的字符集。
                                http.send(HttpRequest.HttpMethod.POST, "https://pay.shop.example/index.php/pay/giftpay", makeParams2("alipay"),
                                        new RequestCallBack<String>() {
                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                // A failed charge request re-enables the button
                                                // through PAY_FAIL.
                                                handler.sendEmptyMessage(PAY_FAIL);
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                // The raw response body is passed as the charge; the
                                                // SDK opens its payment screen from this activity
                                                // and later reports through onActivityResult.
                                                Pingpp.createPayment((Activity) context, responseInfo.result);
                                            }
                                        });
                            }
                        };
                        myHandler.post(alipayRunnable);
                        break;
                    case 1:
                        //微信支付
                        wxRunnable = new Runnable() {
                            @Override
                            public void run() {
                                HttpUtils http = new HttpUtils();
                                http.configTimeout(20 * 1000);
                                http.configRequestThreadPoolSize(10);
                                http.configCurrentHttpCacheExpiry(0);//单独为当前请求设置缓存时间
                                http.configResponseTextCharset("UTF-8");//也可以指定设置文本分析的编码方式的字符集。
                                // The same request as the one above, except that the channel value
                                // is wx.
                                http.send(HttpRequest.HttpMethod.POST, "https://pay.shop.example/index.php/pay/giftpay", makeParams2("wx"),
                                        new RequestCallBack<String>() {
                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                handler.sendEmptyMessage(PAY_FAIL);
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                Pingpp.createPayment((Activity) context, responseInfo.result);
                                            }
                                        });
                            }
                        };
                        myHandler.post(wxRunnable);
                        break;
                    default:
                        break;
                }
                // Greyed and disabled on every click, until the payment sheet answers or the
                // request fails.
                commitBtn.setBackgroundResource(R.color.grgray);
                commitBtn.setEnabled(false);
            }
        });
    }

    /**
     * POST body parameters: the hashed token, the order number and the chosen channel string.
     */
    private RequestParams makeParams2(String wayToPay){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
        params.addBodyParameter("order_number", order_number);
        params.addBodyParameter("channel", wayToPay);
        return params;
    }

    /**
     * Looks up the order's display data; on a network failure or any code other than 200 no
     * message is sent, and the labels keep their layout text.
     */
    private void getOrderInfo(){
        orderInfoRunnable= new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(8 * 1000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0);//单独为当前请求设置缓存时间
                http.configResponseTextCharset("UTF-8");//也可以指定设置文本分析的编码方式的字符集。
                http.send(HttpRequest.HttpMethod.GET, "https://www.shop.example/index.php/port/mycompany/pay_page", makeParams(),
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String msg) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(responseInfo.result);
                                    int code = jsonObject.getInt("code");
                                    if (code == 200) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                        String name = jsonObject1.getString("name");
                                        String order_number = jsonObject1.getString("order_number");
                                        String pay_money = jsonObject1.getString("pay_money");
                                        // Stored in the field before the message is sent, so
                                        // handleMessage reads the complete array.
                                        orderInfo = new String[]{name, order_number, pay_money};
                                        handler.sendEmptyMessage(FINISH_GET_ORD_INFO);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        };
        // Queued on the HandlerThread; onCreate calls this after initViews, so the views exist
        // when the reply arrives.
        myHandler.post(orderInfoRunnable);
    }

    /**
     * GET query parameters for the lookup: the token hashed with MD5 after a fixed suffix is
     * appended, and the order number.
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        params.addQueryStringParameter("order_number", order_number);
        return params;
    }

    /**
     * Takes the tapped option view: payByAli gives yuan1 the round2 background and payByWechat
     * gives it to yuan2, setting the other to round1. Any other id leaves the choice unchanged.
     */
    public void setWayToPay(View v){
        switch (v.getId()){
            case R.id.payByAli:
                yuan1.setBackgroundResource(R.drawable.round2);
                yuan2.setBackgroundResource(R.drawable.round1);
                wayToPayPosition = 0;
                break;
            case R.id.payByWechat:
                yuan1.setBackgroundResource(R.drawable.round1);
                yuan2.setBackgroundResource(R.drawable.round2);
                wayToPayPosition = 1;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            commitBtn.setEnabled(true);
            if (resultCode == Activity.RESULT_OK) {
                // The pay_result values success, fail and cancel map to the three handler
                // messages; any other value sends none.
                String result = data.getExtras().getString("pay_result");
                //处理返回值
                //success代表用户已成功支付,fail代表支付失败,cancel代表用户取消支付
                if (result.equals("success")) {
                    handler.sendEmptyMessage(PAY_SUCCESS);
                } else if (result.equals("fail")) {
                    handler.sendEmptyMessage(PAY_FAIL);
                } else if (result.equals("cancel")) {
                    handler.sendEmptyMessage(PAY_CANCELD);
                }
            }
        }
    }
}
