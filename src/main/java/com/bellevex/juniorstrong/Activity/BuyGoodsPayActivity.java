/*
 * Shows one order's details and takes payment for it through one of three channels picked on
 * screen. onCreate posts a detail request to a background HandlerThread, and the reply fills
 * orderDetail and messages the main-thread handler to put name, quantity, order number and price
 * on screen. Tapping commit either sends a charge request whose reply goes to Pingpp, or runs a
 * chain of balance-payment checks that opens a password, password-setup or phone-setup screen.
 * Results return through onActivityResult and become handler messages, and every request body
 * carries the same hashed token built from the shared UserInfo.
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

import org.json.JSONException;
import org.json.JSONObject;

public class BuyGoodsPayActivity extends Activity {
    private LinearLayout back;
    private Context context;
    /**
     * Selected channel: 0 sends channel "alipay", 1 sends "wx", 2 starts the balance checks;
     * initData sets it to 0, so a screen where no row was tapped pays through the first channel.
     */
    private int wayToPayPosition;
    private TextView nameTv, orderNumTv, priTv, commitBtn;
    private ImageView yuan1, yuan2, yuan3;
    /**
     * Bound to handlerThread's looper, so the runnables posted here start their HTTP requests off
     * the main thread.
     */
    private Handler myHandler;
    private HandlerThread handlerThread;
    /**
     * Assigned only when the detail reply has code 200, and FINISH_GET_ORDER_DETAIL is sent only
     * after that assignment, so the handler never reads it while it is null.
     */
    private String[] orderDetail;//0-- proID,1--订单号，2--商品名，3--商品数量，4--总价，5--收货人姓名，6--收货人手机号，7--收货地址
    private String orderNumber;
    /**
     * Message codes 1 to 5 are handled only by the main-thread handler below.
     */
    private final int FINISH_GET_ORDER_DETAIL = 1;
    private final int PAY_SUCCESS = 2;
    private final int PAY_FAIL = 3;
    private final int PAY_CANCELD = 4;
    private final int TOAST_MESSAGE = 5;
    /**
     * Request code for the password-entry screen, checked in onActivityResult next to Pingpp's own
     * request code.
     */
    private final int INPUT_PASS_REQUEST_CODE = 7;
    /**
     * Result code that the password-entry screen's result is compared against; a match closes this
     * screen.
     */
    public static final int PAY_SUCCESS_CODE = 6;
    private Runnable runnable1, runnable2, runnable3, runnable4;
    /**
     * Read each time a request body is built, so the token hashed is whatever the shared instance
     * holds at send time.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_goods_pay);
        // initData must come first: getOrderDetail posts to myHandler, which initData creates, and
        // makeParams reads orderNumber, which initData sets.
        initData();
        initViews();
        getOrderDetail();//获取订单详情
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The click handler disables the button; returning from the Pingpp or balance screens
        // brings the activity back here and enables it again, while the gray background is reset
        // by the PAY_ messages.
        commitBtn.setEnabled(true);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background looper so its thread does not outlive the activity; runnables still
        // queued on myHandler are discarded.
        handlerThread.quit();
    }
    private void initData() {
        context = this;
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        // Sent as order_number in the detail request and in both charge requests.
        orderNumber = getIntent().getStringExtra("ORDER_NUMBER");
        wayToPayPosition = 0;
    }
    private void initViews() {
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyGoodsPayActivity.this.finish();
            }
        });
        nameTv = (TextView) findViewById(R.id.nameTv);
        orderNumTv = (TextView) findViewById(R.id.orderNumTv);
        priTv = (TextView) findViewById(R.id.priTv);
        yuan1 = (ImageView) findViewById(R.id.yuan1);
        yuan2 = (ImageView) findViewById(R.id.yuan2);
        yuan3 = (ImageView) findViewById(R.id.yuan3);
        commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitOrderAndPay only posts a runnable and returns, so the button is grayed and
                // disabled before any reply can arrive, which blocks a second tap from sending
                // another request.
                commitOrderAndPay();
                commitBtn.setBackgroundResource(R.color.grgray);
                commitBtn.setEnabled(false);
            }
        });
    }
    /**
     * Built during construction on the main thread, so with no looper argument it uses the main
     * looper; the detail and PAY_ messages route view updates and Toasts through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_GET_ORDER_DETAIL:
                    // With pro_name "Tea", buy_num "3" and pay_money "45.00" the screen shows
                    // "Tea×3" and "￥45.00".
                    nameTv.setText(orderDetail[2] + "×" + orderDetail[3]);
                    orderNumTv.setText(orderDetail[1]);
                    priTv.setText("￥" + orderDetail[4]);
                    break;
                case PAY_SUCCESS:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    // Success closes the screen, so the button is not enabled again.
                    finish();
                    break;
                case PAY_FAIL:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    // Failure can come from a request error with no other screen involved, so
                    // onResume would not run; the button is enabled here instead.
                    commitBtn.setEnabled(true);
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case PAY_CANCELD:
                    // Cancel only comes through onActivityResult after the payment screen closes,
                    // and onResume then enables the button, so only the background is reset here.
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    Toast.makeText(context, "您取消了支付", Toast.LENGTH_SHORT).show();
                    break;
                case TOAST_MESSAGE:
                    // msg.obj carries text taken from a server reply.
                    Toast.makeText(BuyGoodsPayActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    private void getOrderDetail() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                //初始化HttpUtils
                HttpUtils http = new HttpUtils();
                // Timeout in milliseconds, 20000 being 20 seconds.
                http.configTimeout(20000);//配置超时时间
                http.configRequestThreadPoolSize(10);
                // 设置请求不要缓存
                http.configCurrentHttpCacheExpiry(0);
                //设置使用utf-8解码
                http.configResponseTextCharset("UTF-8");
                // The body from makeParams holds the hashed token and order_number.
                http.send(HttpRequest.HttpMethod.POST,
                        "https://www.shop-api.example/index.php/port/pro_order/pay_page",
                        makeParams(),
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception, String msg) {
                                //回调方法，请求失败时调用
                                Toast.makeText(context, "网络请求失败，请查看你的网络连接！", Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                //回调方法，请求成功时调用
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    // Any other code leaves the fields blank; a reply that is not
                                    // JSON or lacks one of the fields throws JSONException, which
                                    // is caught and printed, with the same blank result.
                                    if (jsonObject.getInt("code") == 200) {
                                        // Only the first element of the data array is read.
                                        JSONObject jsonObject1 = jsonObject.getJSONArray("data").getJSONObject(0);
                                        String pro_id = jsonObject1.getString("pro_id");
                                        String order_number = jsonObject1.getString("order_number");
                                        String pro_name = jsonObject1.getString("pro_name");
                                        String buy_num = jsonObject1.getString("buy_num");
                                        String pay_money = jsonObject1.getString("pay_money");
                                        String order_contacts = jsonObject1.getString("order_contacts");
                                        String contacts_phone = jsonObject1.getString("contacts_phone");
                                        String address = jsonObject1.getString("address");
                                        // Element order matches the index list on the field; the
                                        // message is sent after this assignment so the handler
                                        // sees the filled array.
                                        orderDetail = new String[]{pro_id, order_number, pro_name, buy_num, pay_money, order_contacts, contacts_phone, address};
                                        handler.sendEmptyMessage(FINISH_GET_ORDER_DETAIL);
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
     * Body for the detail request: the hashed token plus the order number.
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        //md5加密
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("order_number", orderNumber);
        return params;
    }

    /**
     * Handles a click on one of the three channel rows: the tapped row's indicator gets round2 and
     * the other two get round1, and the index is stored for commitOrderAndPay; any other view id
     * changes nothing.
     */
    public void setWayToPay(View view) {
        switch (view.getId()) {
            case R.id.payByAli:
                yuan1.setBackgroundResource(R.drawable.round2);
                yuan2.setBackgroundResource(R.drawable.round1);
                yuan3.setBackgroundResource(R.drawable.round1);
                // 支付宝
                wayToPayPosition = 0;
                break;
            case R.id.payByWechat:
                yuan1.setBackgroundResource(R.drawable.round1);
                yuan2.setBackgroundResource(R.drawable.round2);
                yuan3.setBackgroundResource(R.drawable.round1);
                // 微信
                wayToPayPosition = 1;
                break;
            case R.id.payByOver:
                yuan1.setBackgroundResource(R.drawable.round1);
                yuan2.setBackgroundResource(R.drawable.round1);
                yuan3.setBackgroundResource(R.drawable.round2);
                // 余额
                wayToPayPosition = 2;
                break;
            default:
                break;
        }
    }

    private void commitOrderAndPay() {
        // Branches on the stored index; only 0, 1 and 2 start a request, any other value does
        // nothing.
        switch (wayToPayPosition) {
            case 0:
                // 调用pingPP支付
                runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);//配置超时时间
                        http.configRequestThreadPoolSize(10);
                        // 设置请求不要缓存
                        http.configCurrentHttpCacheExpiry(0);
                        //设置使用utf-8解码
                        http.configResponseTextCharset("UTF-8");
                        // Charge request; the body from makeParams2 adds channel "alipay" to the
                        // token and order number.
                        http.send(HttpRequest.HttpMethod.POST,
                                "https://pay.shop-api.example/index.php/pay/pro_pay/index",
                                makeParams2("alipay"),
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException exception, String msg) {
                                        //回调方法，请求失败时调用
                                        handler.sendEmptyMessage(PAY_FAIL);
                                    }
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        //回调方法，请求成功时调用
                                        Pingpp.createPayment(((Activity) context), responseInfo.result);
                                    }
                                });
                    }
                };
                myHandler.post(runnable2);
                break;
            case 1:
                // 调用pingPP支付
                runnable3 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);//配置超时时间
                        http.configRequestThreadPoolSize(10);
                        // 设置请求不要缓存
                        http.configCurrentHttpCacheExpiry(0);
                        //设置使用utf-8解码
                        http.configResponseTextCharset("UTF-8");
                        http.send(HttpRequest.HttpMethod.POST,
                                "https://pay.shop-api.example/index.php/pay/pro_pay/index",
                                makeParams2("wx"),
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException exception, String msg) {
                                        //回调方法，请求失败时调用
                                        handler.sendEmptyMessage(PAY_FAIL);
                                    }
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        //回调方法，请求成功时调用
                                        Pingpp.createPayment(((Activity) context), responseInfo.result);
                                    }
                                });
                    }
                };
                myHandler.post(runnable3);
                break;
            case 2:
                runnable4 = new Runnable() {
                    @Override
                    public void run() {
                        //余额支付
                        //首先查询自己是否已经设置安全密码，否--直接跳转到“设置安全密码”界面（后面几个界面）
                        //是---跳转到输入密码界面
                        final HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);//配置超时时间
                        http.configRequestThreadPoolSize(10);
                        // 设置请求不要缓存
                        http.configCurrentHttpCacheExpiry(0);
                        //设置使用utf-8解码
                        http.configResponseTextCharset("UTF-8");
                        // First step of the balance payment: ask the server whether a secure phone
                        // is on record, sending only the token.
                        http.send(HttpRequest.HttpMethod.POST,
                                "https://www.shop-api.example/index.php/port/balance_paid/issetEncrypted",
                                makeParams3(),
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException exception, String msg) {
                                        //回调方法，请求失败时调用
                                        handler.sendEmptyMessage(PAY_FAIL);
                                    }
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        //回调方法，请求成功时调用
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                                            // A code other than 200 sends no message and opens no
                                            // screen.
                                            if (jsonObject.getInt("code") == 200) {
                                                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                                                // State 1 leads to the password check; any other
                                                // value shows the server message and opens phone
                                                // setup.
                                                if (jsonObject_data.getInt("state") == 1) {
                                                    // 已经设置了安全手机号，再查询是否设置了安全密码
                                                    final String secretPhone = jsonObject_data.getString("tel");
                                                    final HttpUtils http = new HttpUtils();
                                                    http.configTimeout(20000);//配置超时时间
                                                    http.configRequestThreadPoolSize(10);
                                                    // 设置请求不要缓存
                                                    http.configCurrentHttpCacheExpiry(0);
                                                    //设置使用utf-8解码
                                                    http.configResponseTextCharset("UTF-8");
                                                    // Second step: ask whether a payment password is
                                                    // set, again sending only the token.
                                                    http.send(HttpRequest.HttpMethod.POST,
                                                            "https://www.shop-api.example/index.php/port/balance_paid/issetpwd",
                                                            makeParams4(),
                                                            new RequestCallBack<String>() {
                                                                @Override
                                                                public void onFailure(HttpException exception, String msg) {
                                                                    //回调方法，请求失败时调用
                                                                    handler.sendEmptyMessage(PAY_FAIL);
                                                                }
                                                                @Override
                                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                    //回调方法，请求成功时调用
                                                                    try {
                                                                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                                        if (jsonObject.getInt("code") == 200) {
                                                                            // Data 1 opens password entry for a result; any
                                                                            // other value opens password setup with plain
                                                                            // startActivity, so no result from it reaches
                                                                            // onActivityResult.
                                                                            if (jsonObject.getInt("data") == 1) {
                                                                                //已经设置安全密码，跳转到输入安全密码界面
                                                                                Intent intent = new Intent(context, InputPayPassActivity.class);
                                                                                intent.putExtra("WHERE_ABOUTS_TYPE", 1); //验证并确认支付
                                                                                intent.putExtra("orderNumber", orderNumber);
                                                                                intent.putExtra("secretPhone", secretPhone);
                                                                                // The outcome arrives in onActivityResult under
                                                                                // INPUT_PASS_REQUEST_CODE.
                                                                                startActivityForResult(intent, INPUT_PASS_REQUEST_CODE);
                                                                            } else {
                                                                                Intent intent = new Intent(context, SetPayPasswdActivity.class);
                                                                                intent.putExtra("SECRET_PHONE", secretPhone);
                                                                                startActivity(intent);
                                                                            }
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    //未设置手机号和密码，跳转到设置安全手机号界面
                                                    Message m = new Message();
                                                    m.what = TOAST_MESSAGE;
                                                    m.obj = jsonObject.getString("message");
                                                    handler.sendMessage(m);
                                                    Intent intent = new Intent(context, SetSecretPhoneActivity.class);
                                                    startActivity(intent);
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                };
                myHandler.post(runnable4);
                break;
            default:
                break;
        }
    }
    //支付宝、微信
    private RequestParams makeParams2(String channel) {
        // Body for both charge channels: token, order number and the channel string given by the
        // caller.
        RequestParams params = new RequestParams();
        //md5加密
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("order_number", orderNumber);
        params.addBodyParameter("channel", channel);
        return params;
    }
    /**
     * Body for the secure-phone check: only the hashed token.
     */
    private RequestParams makeParams3() {
        RequestParams params = new RequestParams();
        //md5加密
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        return params;
    }
    /**
     * Body for the password check: the same token-only body as makeParams3.
     */
    private RequestParams makeParams4() {
        RequestParams params = new RequestParams();
        //md5加密
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        return params;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Only RESULT_OK is read; for any other result code no message is sent.
            if (resultCode == Activity.RESULT_OK) {
                // Each of the three listed values maps to one handler message; any other string
                // sends none.
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 */
                if (result.equals("success")) {
                    handler.sendEmptyMessage(PAY_SUCCESS);
                } else if (result.equals("fail")) {
                    handler.sendEmptyMessage(PAY_FAIL);
                } else if (result.equals("cancel")) {
                    handler.sendEmptyMessage(PAY_CANCELD);
                }
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
            }
        }
        // Checked separately from the Pingpp branch; the two request codes differ, so at most one
        // branch runs.
        if (requestCode == INPUT_PASS_REQUEST_CODE) {
            if (resultCode == PAY_SUCCESS_CODE) {
                // A balance payment confirmed by the password screen closes this screen without
                // the PAY_SUCCESS Toast.
                finish();
            }
        }
    }
}
