/*
 * Shows a course purchase screen and runs payment for it. onCreate reads the course id from the
 * launching Intent, starts a background HandlerThread and requests the order details. When they
 * arrive, the main-thread handler fills the views and wires the submit button. setWayToPay records
 * Alipay, WeChat or balance in wayToPayPosition, and commitOrderAndPay posts a request to the
 * background thread that either gets a charge for Ping++ or, for balance, checks the secret phone
 * and pay password first. Payment results come back through onActivityResult, become handler
 * messages, and the handler shows toasts and finishes the screen on success.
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

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.CourseOrderFormBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the fetched order bean and the chosen channel between the network callbacks and the UI;
 * the course views are bound only after the order detail has arrived.
 */
public class BuyCoursePayActivity extends Activity {

    /**
     * Background looper thread and its Handler, created in initData; commitOrderAndPay posts its
     * request runnables here, so initData must run before any submit.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    /**
     * Holds the Alipay or WeChat request, whichever was built last; runnable4 holds the balance
     * request.
     */
    private Runnable runnable2;
    private Runnable runnable4;


    /**
     * Message codes for the shared handler switch; they must stay distinct from
     * SUCCESS_GET_INFORMATION (0), because one switch handles all of them.
     */
    private final int PAY_SUCCESS = 2;
    private final int PAY_FAIL = 3;
    private final int PAY_CANCELD = 4;
    private final int TOAST_MESSAGE = 5;
    //输入密码Activity请求码
    private final int INPUT_PASS_REQUEST_CODE = 7;
    //支付成功
    public static final int PAY_SUCCESS_CODE = 6;
    /**
     * Selection dots for the three channels, in the order Alipay, WeChat, balance; round2 marks
     * the selected one and round1 the others.
     */
    private ImageView yuan1;
    private ImageView yuan2;
    private ImageView yuan3;

    /**
     * Channel index read by commitOrderAndPay: 0 Alipay, 1 WeChat, 2 balance. initData resets it
     * to 0, so Alipay applies until the user picks another.
     */
    private int wayToPayPosition;
    private Context context = this;

    /**
     * Taken from the "course_id" extra; if the extra is missing it stays null and is sent to the
     * server as is.
     */
    private String course_id = null;

    private Intent intent;

    private static final int SUCCESS_GET_INFORMATION = 0;
    /**
     * Null until the order request succeeds; init and the balance branch both read it.
     */
    private CourseOrderFormBean information;
    private TextView courseName;
    private TextView courseSchool;
    private TextView courseTeacher;
    private TextView coursePrice;
    private TextView commitBtn;
    private ImageView picIv;

    /**
     * Shared user singleton whose token is hashed into every request's parameters.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_course);

        // Makes the title-bar back area visible and lets it close the screen.
        backBtn = (LinearLayout) findViewById(R.id.ll_title_left);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        intent = getIntent();

        course_id = intent.getStringExtra("course_id");

        // initData runs before the order request so that the background handler and the dots exist
        // before any click can reach setWayToPay or commitOrderAndPay.
        initData();

        getOrderFormsg();
    }


    private LinearLayout backBtn;

    private void initData() {
        // Starts the thread before getLooper is called; getLooper waits until the thread's looper
        // is ready.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());


        wayToPayPosition = 0;

        yuan1 = (ImageView) findViewById(R.id.yuan1);
        yuan2 = (ImageView) findViewById(R.id.yuan2);
        yuan3 = (ImageView) findViewById(R.id.yuan3);
    }

    /**
     * 获取订单详情
     */
    private void getOrderFormsg() {
        // Each call builds a fresh client with a 20 s timeout; cache expiry 0 means every opening
        // of the screen fetches fresh order data.
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        //不使用xUtils的数据缓存
        http.configCurrentHttpCacheExpiry(0);

        // GET with the token and course id from makeParams; the callback either parses the order
        // or toasts an error.
        http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/fairCourse/purchase_in", makeParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                Toast.makeText(context, "连接超时，请检查你的网络！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // On code 200 only the first element of "data" is read, e.g.
                    // {"code":200,"data":[{…}]} gives one CourseOrderFormBean. An empty array
                    // throws JSONException here, which is caught and printed, so the views are
                    // never bound.
                    if (jsonObject.getInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Gson json = new Gson();
                        information = json.fromJson(jsonArray.getString(0), CourseOrderFormBean.class);

                        // Binding is handed to the handler, so init runs on the looper the handler
                        // was created on rather than inside the callback.
                        handler.sendEmptyMessage(SUCCESS_GET_INFORMATION);
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Binds and fills the course views from information, which must already be set. The submit
     * listener is attached only here, so the button does nothing until the order has loaded.
     */
    private void init() {
        courseName = (TextView) findViewById(R.id.courseNameTv);
        courseSchool = (TextView) findViewById(R.id.buyschoolTv);
        courseTeacher = (TextView) findViewById(R.id.buyTeacherTv);
        coursePrice = (TextView) findViewById(R.id.priceTv);
        picIv = (ImageView) findViewById(R.id.picIv);

        commitBtn = (TextView) findViewById(R.id.commitBtn);

        courseName.setText(information.getName());
        // The school line shows the raw value of getSchool_id, not a name.
        courseSchool.setText("学校: " + information.getSchool_id());
        courseTeacher.setText("主讲教师: " + information.getTeacher());
        coursePrice.setText(information.getPrice());

        ImageLoader.getInstance().displayImage(information.getPic_url(), picIv, ImageLoaderUtils.showPicOptionsVideoImg);

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys the button as feedback; the handler restores it when a Ping++ result
                // arrives, and the balance branch restores it straight away.
                commitBtn.setBackgroundResource(R.color.grgray);
                commitOrderAndPay();
            }
        });


    }


    /**
     * 设置付款方式
     *
     * @param v
     */
    public void setWayToPay(View v) {
        // Switches on the clicked view's id: each case sets round2 on one dot and round1 on the
        // other two, and stores that channel's index. Any other id leaves the selection unchanged.
        switch (v.getId()) {
            case R.id.payByAli:
                yuan1.setBackgroundResource(R.drawable.round2);
                yuan2.setBackgroundResource(R.drawable.round1);
                yuan3.setBackgroundResource(R.drawable.round1);
                wayToPayPosition = 0;
                break;
            case R.id.payByWechat:
                yuan1.setBackgroundResource(R.drawable.round1);
                yuan2.setBackgroundResource(R.drawable.round2);
                yuan3.setBackgroundResource(R.drawable.round1);
                wayToPayPosition = 1;
                break;
            case R.id.payByOver:
                yuan1.setBackgroundResource(R.drawable.round1);
                yuan2.setBackgroundResource(R.drawable.round1);
                yuan3.setBackgroundResource(R.drawable.round2);
                wayToPayPosition = 2;
                break;
            default:
                break;
        }
    }

    //创建要POST请求的参数
    private RequestParams makeParamsPay(String channel) {
        // The token is the MD5 of the raw user token plus a fixed suffix, the same scheme as
        // makeParams, makeParams3 and makeParams4; here it is sent in the POST body with the
        // course id and the channel name ("alipay" or "wx").
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "SALT_PLACEHOLDER"));
        params.addBodyParameter("course_id", course_id);
        params.addBodyParameter("channel", channel);
        return params;
    }

    /**
     * Dispatches on wayToPayPosition; each branch only builds a runnable and posts it to
     * myHandler, so the client setup and send run on the background thread.
     */
    private void commitOrderAndPay() {
        //创建订单信息，发送给ping++
        switch (wayToPayPosition)
        {
            case 0:
            {
                runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        // The successful response body is passed unchanged to Pingpp.createPayment
                        // as the charge. Ping++ then returns its outcome through onActivityResult
                        // with REQUEST_CODE_PAYMENT. onFailure does nothing, so no message is
                        // shown.
                        http.send(HttpRequest.HttpMethod.POST, "https://pay.app-server.example/index.php/pay/fair", makeParamsPay("alipay"), new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception, String message) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Pingpp.createPayment(BuyCoursePayActivity.this, responseInfo.result);
                            }
                        });
                    }
                };
                myHandler.post(runnable2);
                break;
            }
            //微信
            case 1:
            {
                runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        // Same flow as the Alipay branch, but with channel "wx".
                        http.send(HttpRequest.HttpMethod.POST, "https://pay.app-server.example/index.php/pay/fair", makeParamsPay("wx"), new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception, String message) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Pingpp.createPayment(BuyCoursePayActivity.this, responseInfo.result);
                            }
                        });
                    }
                };
                myHandler.post(runnable2);
                break;
            }

            case 2: {
                // 余额付款：需要先设置密钥手机号和支付密码

                commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                // Balance payment needs two server checks in a row: first whether a secret phone
                // is set, then whether a pay password is set.
                runnable4 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        // First check: sends only the hashed token.
                        http.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/balance_paid/issetEncrypted", makeParams3(), new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception, String message) {

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    // Proceeds only on code 200 with data.state == 1. The phone
                                    // from data.tel is kept for the next screens. A code other
                                    // than 200 does nothing.
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                        if (jsonObject1.getInt("state") == 1) {
                                            final String secretPhone = jsonObject1.getString("tel");

                                            HttpUtils http = new HttpUtils();
                                            http.configTimeout(20000);
                                            http.configRequestThreadPoolSize(10);
                                            http.configCurrentHttpCacheExpiry(0);
                                            http.configResponseTextCharset("UTF-8");
                                            // Second check, made only after the phone check
                                            // passed; data == 1 means a password exists.
                                            http.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/balance_paid/issetpwd", makeParams4(), new RequestCallBack<String>() {
                                                @Override
                                                public void onFailure(HttpException exception, String message) {

                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    try {
                                                        JSONObject jsonObject2 = new JSONObject(responseInfo.result);

                                                        if (jsonObject2.getInt("code") == 200) {
                                                            if (jsonObject2.getInt("data") == 1) {
                                                                // 跳转到输入密码的页面
                                                                Intent intent = new Intent(context, InputPayPassActivity.class);
                                                                // Extras read by the password screen: a type value,
                                                                // the order id from information and the secret
                                                                // phone. It is started for a result so that
                                                                // onActivityResult can see PAY_SUCCESS_CODE.
                                                                intent.putExtra("WHERE_ABOUTS_TYPE", 2);
                                                                intent.putExtra("orderNumber", information.getId());
                                                                intent.putExtra("secretPhone", secretPhone);
                                                                startActivityForResult(intent, INPUT_PASS_REQUEST_CODE);
                                                            } else {
                                                                // 设置密码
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
                                            // Routes the top-level server message through the
                                            // handler as TOAST_MESSAGE and then opens the
                                            // secret-phone setup screen.
                                            Message m = new Message();
                                            m.what = TOAST_MESSAGE;
                                            m.obj = jsonObject.getString("message");
                                            handler.sendMessage(m);

                                            //并没有设置秘钥电话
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
            }
        }
    }

    /**
     * GET query for the order detail; the course id goes under "id" here, whereas the payment body
     * uses "course_id".
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "SALT_PLACEHOLDER"));
        params.addQueryStringParameter("id", course_id);
        return params;
    }

    //POST查询是否设置了密钥手机号
    private RequestParams makeParams3() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "SALT_PLACEHOLDER"));
        return params;
    }

    //POST查询是否设置了支付密码
    private RequestParams makeParams4() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "SALT_PLACEHOLDER"));
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ping++ reports through the "pay_result" extra: "success", "fail" and "cancel" map to
        // PAY_SUCCESS, PAY_FAIL and PAY_CANCELD; any other value sends no message. Only RESULT_OK
        // is examined.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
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

        // The password screen reports success as result code PAY_SUCCESS_CODE (6); this path
        // finishes without setting result 111, unlike the Ping++ success path.
        if (requestCode == INPUT_PASS_REQUEST_CODE && resultCode == PAY_SUCCESS_CODE) {
            //支付成功，然后关闭这个activity
            finish();
        }
    }

    //付款的状态码（成功， 失败， 取消）
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The handler was built with the no-argument constructor during field setup, so it
            // runs on the thread that created the activity; every case that touches views relies
            // on that.
            switch (msg.what) {
                // 支付成功
                case PAY_SUCCESS:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
// 准备跳转到课程的视频界面
                    Intent intent = new Intent(context, CourseVideoInstanceActivity.class);
                    // The caller receives result code 111 with an Intent naming
                    // CourseVideoInstanceActivity as data; that activity is not started from here.
                    setResult(111, intent);
                    finish();
                    break;
                //支付失败
                case PAY_FAIL:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                //取消
                case PAY_CANCELD:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape2);
                    Toast.makeText(context, "您取消了支付", Toast.LENGTH_SHORT).show();
                    break;
                // Order detail is ready, so the views are bound and the submit button becomes
                // active.
                case SUCCESS_GET_INFORMATION:
                    init();
                    break;
                case TOAST_MESSAGE:
                    // TOAST_MESSAGE has no break and falls into default, which only breaks.
                    Toast.makeText(BuyCoursePayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }

    };

}
