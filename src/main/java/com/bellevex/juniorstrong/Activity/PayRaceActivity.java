/*
 * Loads and shows an order for a race, then pays for it with the channel the user picks. onCreate
 * reads the race id, sets up a background HandlerThread and posts getOrderInfo. When that
 * succeeds, it stores a RaceOrderBean and signals the main-thread handler to fill in the name,
 * order number and price. Submit posts commitOrderAndPay, which sends the channel and hands the
 * server's response body to Pingpp.createPayment. The outcome returns through onActivityResult as
 * a message to the same handler, which restores the button and shows a toast, closing the screen
 * on success.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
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
import com.bellevex.juniorstrong.bean.RaceOrderBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRaceActivity extends Activity {
    private LinearLayout back;
    private TextView nameTv,orderNumTv,priTv;
    private ImageView yuan1,yuan2;
    private TextView commitBtn;

    /**
     * 0 selects the alipay branch of commitOrderAndPay and 1 selects the wx branch. initData sets
     * it to 0 and setWayToPay changes it.
     */
    private int wayToPayPosition;
    private String raceId; //赛事id
    /**
     * Stays null until the order request returns code 200. The handler reads it only on
     * FINISH_GET_RACE_ORDER, which is sent after it has been assigned.
     */
    private RaceOrderBean raceOrderBean;//赛事订单

    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;
    private Runnable runnable2;

    /**
     * Message codes handled by handler. The first comes from the order request and the rest come
     * from onActivityResult.
     */
    private final int FINISH_GET_RACE_ORDER = 1;//完成获取订单
    private final int PAY_SUCCESS = 2;
    private final int PAY_FAIL = 3;
    private final int PAY_CANCELD = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_race);
        // initData must run before getOrderInfo, because the request uses myHandler and raceId.
        // initViews must run before any message can reach the handler, since the handler writes to
        // those views.
        initData();
        initViews();
        getOrderInfo();
    }

    /**
     * 初始化赛事id以及线程
     */
    private void initData(){
        // The race id is read from the extra named "1" and is sent as matchid in both the order
        // request and the payment request.
        raceId = getIntent().getStringExtra("1");

        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());

        wayToPayPosition = 0;
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        back = (LinearLayout)findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameTv = (TextView)findViewById(R.id.nameTv);
        orderNumTv = (TextView)findViewById(R.id.orderNumTv);
        priTv = (TextView)findViewById(R.id.priTv);
        commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is greyed but stays enabled. The handler puts back commit_btn_shape2
                // once a payment result arrives.
                commitOrderAndPay();
                commitBtn.setBackgroundResource(R.color.grgray);
            }
        });

        yuan1 = (ImageView)findViewById(R.id.yuan1);
        yuan2 = (ImageView)findViewById(R.id.yuan2);
    }

    /**
     * 获取订单信息
     */
    private void getOrderInfo() {
        // The request runs on handlerThread. Only a JSON reply with code 200 proceeds, reading
        // data.id, data.name and data.cost_price. For example,
        // {"code":200,"data":{"id":"A1","name":"5K","cost_price":"30"}} shows 5K, A1 and ￥30. Any
        // other code, a JSON error, or a failed request leaves the views unchanged.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.POST, "https://pay.example/index.php/pay/pay/dingdan", makeParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            int code = jsonObject.getInt("code");
                            if (code == 200){
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                String orderId = jsonObject1.getString("id");
                                String cost_name = jsonObject1.getString("name");
                                String cost_price = jsonObject1.getString("cost_price");
                                // The bean is assigned before the message is sent, so the handler
                                // never reads a stale or null order after FINISH_GET_RACE_ORDER.
                                raceOrderBean = new RaceOrderBean(orderId,cost_name,cost_price);
                                handler.sendEmptyMessage(FINISH_GET_RACE_ORDER);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }
                });
            }
        };

        myHandler.post(runnable1);
    }

    /**
     * 获取订单的参数
     */
    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("matchid", raceId);
        return params;
    }

    /**
     * 支付的参数
     */
    private RequestParams makeParams2(String WXOrAliPay){
        // The same body as makeParams, plus channel. The caller passes "alipay" or "wx".
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("matchid", raceId);
        params.addBodyParameter("channel",WXOrAliPay);
        return params;
    }

    /**
     * Created on the main thread, so these view updates and toasts run on the UI thread even
     * though the order data was written from a network callback.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case FINISH_GET_RACE_ORDER:
                    nameTv.setText(raceOrderBean.getName());
                    orderNumTv.setText(raceOrderBean.getId());
                    // cost_price is shown unchanged after a ￥ sign. Appending "" changes nothing.
                    priTv.setText("￥" + raceOrderBean.getCost_price() + "");
                    break;
                case PAY_SUCCESS:
                    // On success the activity finishes right after the toast. Fail and cancel
                    // leave the screen open for another attempt.
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    Toast.makeText(PayRaceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case PAY_FAIL:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    Toast.makeText(PayRaceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case PAY_CANCELD:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    Toast.makeText(PayRaceActivity.this, "您取消了支付", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 设置支付方式
     */
    public void setWayToPay(View v){
        // Marks the chosen option with round2 and the other with round1. Views with any other id
        // leave the selection unchanged.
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

    /**
     * 支付
     */
    private void commitOrderAndPay() {
        // The two branches differ only in the channel passed to makeParams2: position 0 sends
        // "alipay" and 1 sends "wx". Both POST to the same endpoint on handlerThread and pass the
        // response body to Pingpp.createPayment. No message is sent when the request itself fails.
        switch (wayToPayPosition) {
            case 0:
                runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        http.send(HttpRequest.HttpMethod.POST, "https://pay.example/index.php/pay/pay", makeParams2("alipay"), new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                Pingpp.createPayment(PayRaceActivity.this, arg0.result);
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {

                            }
                        });
                    }
                };

                myHandler.post(runnable2);
                break;

            case 1://微信支付
                runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        http.send(HttpRequest.HttpMethod.POST, "https://pay.example/index.php/pay/pay", makeParams2("wx"), new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                Pingpp.createPayment(PayRaceActivity.this, arg0.result);
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {

                            }
                        });
                    }
                };

                myHandler.post(runnable2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pay_result "success", "fail" or "cancel" maps to PAY_SUCCESS, PAY_FAIL or PAY_CANCELD.
        // Any other value, or a result code other than RESULT_OK, sends no message.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");

                if (result.equals("success")){
                    handler.sendEmptyMessage(PAY_SUCCESS);
                } else if (result.equals("fail")){
                    handler.sendEmptyMessage(PAY_FAIL);
                } else if (result.equals("cancel")){
                    handler.sendEmptyMessage(PAY_CANCELD);
                }

                 // 错误信息
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
            }
        }
    }
}
