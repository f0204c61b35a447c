/*
 * Binds a protected phone number to the account in two steps: the user types a number and asks for
 * a verification code, then submits the number with the code received. Each click posts a runnable
 * to a private HandlerThread that POSTs to get_Message or binding. The reply's JSON "code" selects
 * a message for the main-thread handler, which shows the server's "message" and then either starts
 * a 60-second resend countdown or closes the screen. A failed binding reuses the code-failure
 * message, so both kinds of failure only show a toast.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSecretPhoneActivity extends Activity {

    /**
     * Message codes sent from the response callbacks to handler; binding has no failure code of
     * its own and sends GET_ACCESSCODE_FAIL instead.
     */
    private static final int GET_ACCESSCODE_SUCCESS = 1;
    private static final int GET_ACCESSCODE_FAIL = 2;
    private static final int SET_SECRET_PHONE_SUCCESS = 3;

    private TextView accessCodeBtn;
    private EditText et_register_userid;
    private LinearLayout back;
    private EditText accessCodeTv;
    /**
     * Seconds left on the resend countdown, changed only on the UI thread.
     */
    private int count;
    private TimerTask task;
    private Context context;
    private Timer timer;
    /**
     * True from a successful code request until the countdown passes zero; the click handler skips
     * requests while it is set, but a click made before the first reply arrives still sends again.
     */
    private boolean HAVE_SEND_ACCESSCODE = false;
    private Handler myHandler;
    private HandlerThread handlerThread;
    private Runnable runnable1;
    private Runnable runnable2;
    private UserInfo userInfo = UserInfo.sharedUserInfo();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_secret_phone);

        initData();
        initViews();

    }

    /**
     * Creates the background looper that both click handlers later post to.
     */
    private void initData() {
        context = this;
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        // Runnables posted here run one at a time on the background thread.
        myHandler = new Handler(handlerThread.getLooper());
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
        et_register_userid = (EditText) findViewById(R.id.et_register_userid);
        accessCodeBtn = (TextView) findViewById(R.id.accessCodeBtn);
        accessCodeTv = (EditText) findViewById(R.id.accessCodeTv);
        findViewById(R.id.accessCodeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HAVE_SEND_ACCESSCODE) {
                    // An empty number shows a toast and sends nothing; no format check is made, so
                    // "123" is sent as is.
                    if (!et_register_userid.getText().toString().equals("")) {
                        runnable1 = new Runnable() {
                            @Override
                            public void run() {
                                HttpUtils http = new HttpUtils();
                                http.configTimeout(20000);
                                http.configRequestThreadPoolSize(10);
                                http.configResponseTextCharset("UTF-8");
                                // The number is read when the runnable runs on the background
                                // thread, not at click time, so an edit made in between changes
                                // what is sent.
                                http.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/balance_paid/get_Message", makeParams(et_register_userid.getText().toString()), new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> arg0) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(arg0.result);
                                            // Code 200 maps to GET_ACCESSCODE_SUCCESS and any
                                            // other code to GET_ACCESSCODE_FAIL, each carrying the
                                            // server's message text.
                                            if (jsonObject.getInt("code") == 200) {
                                                Message m = new Message();
                                                m.what = GET_ACCESSCODE_SUCCESS;
                                                m.obj = jsonObject.getString("message");
                                                handler.sendMessage(m);

                                            } else {
                                                Message m = new Message();
                                                m.what = GET_ACCESSCODE_FAIL;
                                                m.obj = jsonObject.getString("message");
                                                handler.sendMessage(m);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException arg0, String arg1) {
                                        // Transport failures show the library's error text and do
                                        // not touch the countdown.
                                        Toast.makeText(context, arg1, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        };
                        myHandler.post(runnable1);
                    } else {
                        Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        findViewById(R.id.btn_register_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the code button, submit checks nothing locally: empty number or code
                // fields are sent as they are, and it works even before any code was requested.
                runnable2 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);
                        http.configRequestThreadPoolSize(10);
                        // Zero cache expiry is set only on this binding request.
                        http.configCurrentHttpCacheExpiry(0l);
                        http.configResponseTextCharset("UTF-8");
                        http.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/balance_paid/binding", makeParams2(), new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(arg0.result);
                                    if (jsonObject.getInt("code") == 200) {
                                        Message m = new Message();
                                        m.what = SET_SECRET_PHONE_SUCCESS;
                                        m.obj = jsonObject.getString("message");
                                        handler.sendMessage(m);

                                    } else {
                                        Message m = new Message();
                                        // A binding refused by the server reuses
                                        // GET_ACCESSCODE_FAIL, which only shows the message; the
                                        // fields and the countdown are left alone.
                                        m.what = GET_ACCESSCODE_FAIL;
                                        m.obj = jsonObject.getString("message");
                                        handler.sendMessage(m);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                Toast.makeText(context, arg1, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                };
                myHandler.post(runnable2);
            }
        });
    }

    /**
     * No-argument Handler created during activity construction, so it runs on the main looper and
     * may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_ACCESSCODE_SUCCESS:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    HAVE_SEND_ACCESSCODE = true;
                    // Starting at 60 with a 1000 ms period and no initial delay, the label shows
                    // 60 down to 0, and the tick that drops count to -1 cancels the timer, clears
                    // the flag and restores the label, about 60 seconds in all.
                    count = 60;
                    if (timer != null) timer.cancel();// 停掉上一次的倒计时
                    timer = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread hands each tick to the UI thread, keeping count on
                            // a single thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    accessCodeBtn.setText(" " + count + "秒 ");
                                    count--;
                                    if (count < 0) {
                                        timer.cancel();
                                        HAVE_SEND_ACCESSCODE = false;
                                        accessCodeBtn.setText("验证码");
                                    }
                                }
                            });
                        }
                    };
                    timer.schedule(task, 0, 1000);
                    break;
                case GET_ACCESSCODE_FAIL:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case SET_SECRET_PHONE_SUCCESS:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    // The screen closes on a successful binding, with no result passed back.
                    SetSecretPhoneActivity.this.finish();
                    break;
            }
        }

        ;
    };


    /**
     * Code request body: the stored token plus a fixed suffix, hashed by MD5Utils.getMD5, and the
     * typed number as "tel".
     */
    private RequestParams makeParams(String phoneNum) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        params.addBodyParameter("tel", phoneNum);
        return params;
    }

    /**
     * Binding body reads both fields at call time, sending the number as "telnumber" and the code
     * as "vift" beside the same hashed token; if the number was edited after the code request, it
     * can differ from the one the code was sent to.
     */
    private RequestParams makeParams2() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        params.addBodyParameter("telnumber", et_register_userid.getText().toString());
        params.addBodyParameter("vift", accessCodeTv.getText().toString());
        return params;
    }
}
