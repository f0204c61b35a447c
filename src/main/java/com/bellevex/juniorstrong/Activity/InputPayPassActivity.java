/*
 * Collects a payment password and submits it to one of three server payment endpoints, chosen by
 * the WHERE_ABOUTS_TYPE extra: 1 for goods, 2 for courses and 3 for red-paper payments. initData
 * reads the order extras and starts a background HandlerThread. Pressing submit disables the
 * button and posts a Runnable to that thread, which builds the form with the matching makeParams
 * method and sends a POST. The response callbacks do not touch views; they post messages to the
 * main-thread handler. That handler toasts the server text and then either sets the caller's
 * success result and finishes, or re-enables the button. onDestroy quits the thread that initData
 * started.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPayPassActivity extends Activity{
    private LinearLayout back;
    private EditText et_myinfo_modify;
    private String secretPhone;
    private Context context;
    /**
     * Payment kind taken from the launching Intent. It defaults to 0 when the extra is absent, and
     * 0 matches no case in the submit switch.
     */
    private int whereAboutsType;
    /**
     * Order identifier. makeParams sends it as "number" for goods; makeParams2 and makeParams3
     * send it as "id".
     */
    private String orderNumber;
    /**
     * Amount string. Only type 3 reads it from the Intent, and only makeParams3 sends it, as
     * "num"; for other types it stays null.
     */
    private String payCount;
    /**
     * Background looper thread and the handler bound to it. The submit Runnables run here. Both
     * are created in initData, and the thread is quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    /**
     * Each field holds the most recent Runnable for its payment kind. A new submit replaces the
     * previous one.
     */
    private Runnable runnable1;
    private Runnable runnable2;
    private Runnable runnable3;
    /**
     * What codes for the main-thread handler. TOAST_MESSAGE shows the server text (or the network
     * failure) and frees the submit button again; the three success codes also set result 6 and
     * close the screen.
     */
    private final int TOAST_MESSAGE = 1;              //消息显示
    private final int GOODS_PAY_SUCCESS =2;         //普通商品支付结果
    private final int COURSE_PAY_SUCCESS = 3;      //多益
    private final int REDPAPER_PAY_SUCCESS = 4;    //福利
    /**
     * Shared user session. Its token is hashed into every payment request built below.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    /**
     * initData must run before initViews. The submit listener posts to myHandler and the links use
     * context, and both are set in initData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_pay_pass);
        initData();
        initViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the background thread. Runnables posted but not yet run are
        // discarded.
        handlerThread.quit();
    }

    private void initData() {
        context = this;
        Intent intent = getIntent();
        // Falls back to 0 when the caller passed no type.
        whereAboutsType = intent.getIntExtra("WHERE_ABOUTS_TYPE",0);
        orderNumber = intent.getStringExtra("orderNumber");
        secretPhone = intent.getStringExtra("secretPhone");
        // PAY_PRICE is read only for red-paper payments, the one request that carries an amount.
        if (whereAboutsType==3)
            payCount = intent.getStringExtra("PAY_PRICE");
        //开启子线程进行网络订单请求
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        // getLooper waits until the new thread has prepared its looper. Runnables posted to this
        // handler therefore run off the main thread.
        myHandler = new Handler(handlerThread.getLooper());
    }

    private void initViews() {
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        // Closing this way sets no result, so the caller receives the default cancelled result.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        et_myinfo_modify = (EditText) findViewById(R.id.et_myinfo_modify);
        findViewById(R.id.changePasswdTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ChangeSecretPasswdActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.forgetPasswdTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SetPayPasswdActivity.class);
                // Hands the phone extra on under the key that SetPayPasswdActivity is started
                // with.
                intent.putExtra("SECRET_PHONE",secretPhone);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_modify_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected; a password of spaces still gets
                // through.
                if (!et_myinfo_modify.getText().toString().equals("")){
                    // Disabling the button blocks double submission. TOAST_MESSAGE turns it back
                    // on after a failure; on success the screen finishes instead.
                    v.setEnabled(false);
                    switch (whereAboutsType){
                        case 1:                                   //进入普通商品支付结果
                            runnable1 = new Runnable() {
                                @Override
                                public void run() {
                                    // A fresh client for each submit: 20-second timeout, no
                                    // response caching, and replies decoded as UTF-8.
                                    HttpUtils http = new HttpUtils();
                                    http.configTimeout(20000);
                                    http.configRequestThreadPoolSize(10);
                                    http.configCurrentHttpCacheExpiry(0);
                                    http.configResponseTextCharset("UTF-8");
                                    // The password is read from the field when the Runnable runs
                                    // on the background thread, not at the moment of the click.
                                    http.send(HttpRequest.HttpMethod.POST, "https://www.app.example/index.php/port/balance_paid/tlbProPay",
                                            makeParams(et_myinfo_modify.getText().toString()), new RequestCallBack<String>() {
                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    // Network failures go through TOAST_MESSAGE so the
                                                    // user can try again with the button enabled.
                                                    handler.obtainMessage(TOAST_MESSAGE, "网络请求失败，请查看你的网络连接！").sendToTarget();
                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> result) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result.result);
                                                        // A code of 200 means the goods payment went
                                                        // through. Any other code shows the server message
                                                        // as a plain toast. A reply with no code or message
                                                        // field throws JSONException, and the catch below
                                                        // only logs it.
                                                        if (jsonObject.getInt("code")==200){
                                                            Message m = new Message();
                                                            m.what = GOODS_PAY_SUCCESS;
                                                            m.obj = jsonObject.getString("message");
                                                            handler.sendMessage(m);
                                                        }else {
                                                            Message m = new Message();
                                                            m.what = TOAST_MESSAGE;
                                                            m.obj = jsonObject.getString("message");
                                                            handler.sendMessage(m);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            };
                            // Queues the request on the background looper, not the main thread.
                            myHandler.post(runnable1);
                            break;
                        case 2:                                    //进入多益支付结果
                            runnable2 = new Runnable() {
                                @Override
                                public void run() {
                                    HttpUtils http = new HttpUtils();
                                    http.configTimeout(20000);
                                    http.configRequestThreadPoolSize(10);
                                    http.configCurrentHttpCacheExpiry(0);
                                    http.configResponseTextCharset("UTF-8");
                                    // Course payment: same flow as goods, but the form comes from
                                    // makeParams2 and success is reported as COURSE_PAY_SUCCESS.
                                    http.send(HttpRequest.HttpMethod.POST, "https://www.app.example/index.php/port/balance_paid/tlbFairPay",
                                            makeParams2(et_myinfo_modify.getText().toString()), new RequestCallBack<String>() {
                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    handler.obtainMessage(TOAST_MESSAGE, "网络请求失败，请查看你的网络连接！").sendToTarget();
                                                }
                                                @Override
                                                public void onSuccess(ResponseInfo<String> result) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result.result);
                                                        if (jsonObject.getInt("code")==200){
                                                            Message m = new Message();
                                                            m.what = COURSE_PAY_SUCCESS;
                                                            m.obj = jsonObject.getString("message");
                                                            handler.sendMessage(m);
                                                        }else {
                                                            Message m = new Message();
                                                            m.what = TOAST_MESSAGE;
                                                            m.obj = jsonObject.getString("message");
                                                            handler.sendMessage(m);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            };
                            // Queued on the same background thread as the goods request.
                            myHandler.post(runnable2);
                            break;
                        case 3:                                //进入支付结果
                            runnable3 = new Runnable() {
                                @Override
                                public void run() {
                                    HttpUtils http = new HttpUtils();
                                    http.configTimeout(20000);
                                    http.configRequestThreadPoolSize(10);
                                    http.configCurrentHttpCacheExpiry(0);
                                    http.configResponseTextCharset("UTF-8");
                                    // Red-paper payment: makeParams3 adds the amount read in
                                    // initData, and success is reported as REDPAPER_PAY_SUCCESS.
                                    http.send(HttpRequest.HttpMethod.POST, "https://www.app.example/index.php/port/balance_paid/tlbRedPay",
                                            makeParams3(et_myinfo_modify.getText().toString()), new RequestCallBack<String>() {
                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    handler.obtainMessage(TOAST_MESSAGE, "网络请求失败，请查看你的网络连接！").sendToTarget();
                                                }
                                                @Override
                                                public void onSuccess(ResponseInfo<String> result) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result.result);
                                                        if (jsonObject.getInt("code")==200){
                                                            Message m = new Message();
                                                            m.what = REDPAPER_PAY_SUCCESS;
                                                            m.obj = jsonObject.getString("message");
                                                            handler.sendMessage(m);
                                                        }else {
                                                            Message m = new Message();
                                                            m.what = TOAST_MESSAGE;
                                                            m.obj = jsonObject.getString("message");
                                                            handler.sendMessage(m);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            };
                            // Same background queue. Because the button is disabled, only one
                            // payment request is in flight per press.
                            myHandler.post(runnable3);
                            break;
                    }
                }else {
                    // The button was never disabled on this path, so the user can retype and press
                    // again at once.
                    Toast.makeText(InputPayPassActivity.this,"支付密码不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Form body for goods payments. token is the MD5 of the session token with a fixed suffix
     * appended, the order goes under "number", and the password is sent as typed.
     */
    private RequestParams makeParams(String pass) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("number", orderNumber);
        params.addBodyParameter("pass", pass);
        return params;
    }
    /**
     * Course form: identical to makeParams except the order identifier is sent under "id".
     */
    private RequestParams makeParams2(String pass) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("id", orderNumber);
        params.addBodyParameter("pass", pass);
        return params;
    }
    /**
     * Red-paper form: adds the amount as "num" next to the order "id". payCount is only set when
     * the type is 3.
     */
    private RequestParams makeParams3(String pass) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("num", payCount);
        params.addBodyParameter("id", orderNumber);
        params.addBodyParameter("pass",pass);
        return params;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. That makes it safe to show toasts and change views from handleMessage.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GOODS_PAY_SUCCESS:
                    Toast.makeText(InputPayPassActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    // Each success case returns the result constant of the activity that starts
                    // this screen for that payment kind, so each caller can recognise its own
                    // success.
                    InputPayPassActivity.this.setResult(BuyGoodsPayActivity.PAY_SUCCESS_CODE);
                    finish();
                    break;
                case COURSE_PAY_SUCCESS:
                    Toast.makeText(InputPayPassActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    InputPayPassActivity.this.setResult(BuyCoursePayActivity.PAY_SUCCESS_CODE);
                    finish();
                    break;
                case REDPAPER_PAY_SUCCESS:
                    Toast.makeText(InputPayPassActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    InputPayPassActivity.this.setResult(RedPaperActivity.PAY_SUCCESS_CODE);
                    finish();
                    break;
                case TOAST_MESSAGE:
                    Toast.makeText(InputPayPassActivity.this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                    // Looks the button up again by id and re-enables it after a server refusal or
                    // a network failure.
                    findViewById(R.id.btn_modify_commit).setEnabled(true);
                    break;
            }
        }
    };
}
