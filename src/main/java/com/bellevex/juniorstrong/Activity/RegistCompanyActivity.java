/*
 * Registers a company for the signed-in user. Three text boxes supply name, contact and phone, and
 * the title-bar button posts them from a background HandlerThread. The JSON response is relayed to
 * a main-thread Handler. Code 200 shows the server message, then opens MyCompanyActivity and
 * finishes. Code 400 only shows the message, and a transport failure produces no visible reaction.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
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

/**
 * 注册单位页面
 */
public class RegistCompanyActivity extends Activity {
    private LinearLayout back;
    private EditText et1;
    private EditText et2;
    private EditText et3;

    /**
     * Message codes for the main-thread handler: TOAST_MESSAGE carries text in msg.obj, and
     * REGIS_SUCCESS moves on to MyCompanyActivity.
     */
    private final int TOAST_MESSAGE = 1;
    private final int REGIS_SUCCESS = 2;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_company);
        initData();
        initViews();
    }

    private void initData() {
        // Must run before any tap, since the click handler posts to myHandler, which would
        // otherwise be null.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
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
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        // Each tap posts a new runnable and request with no disabling in between, so repeated taps
        // submit repeatedly.
        findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runnable1 = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(20000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        // makeParams runs inside the runnable on the background thread, so it
                        // reads the text boxes at send time rather than at tap time.
                        http.send(HttpRequest.HttpMethod.POST,
                                "https://www.app-server.example/index.php/port/ordinary_user_Ent/apply",
                                makeParams(), new RequestCallBack<String>() {

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> arg0) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(
                                                    arg0.result);
                                            // Code 200 queues the toast before REGIS_SUCCESS, so
                                            // the message shows before navigation. Code 400 only
                                            // toasts, any other code does nothing, and unparsable
                                            // bodies are just logged.
                                            if (jsonObject.getInt("code") == 200) {
                                                Message m = new Message();
                                                m.what = TOAST_MESSAGE;
                                                m.obj = jsonObject.getString("message");
                                                handler.sendMessage(m);
                                                handler.sendEmptyMessage(REGIS_SUCCESS);
                                            }
                                            else if(jsonObject.getInt("code")==400){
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
                myHandler.post(runnable1);
            }
        });
    }

    /**
     * Field-initialised during construction, so it handles messages on the main looper where Toast
     * and startActivity are used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST_MESSAGE:
                    Toast.makeText(RegistCompanyActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case REGIS_SUCCESS:
                    // Opens MyCompanyActivity and finishes, so back navigation does not return to
                    // this form.
                    Intent intent = new Intent(RegistCompanyActivity.this,
                            MyCompanyActivity.class);
                    startActivity(intent);
                    finish();
                    break;

            }
        }
    };

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // The MD5 of the UserInfo token with a fixed suffix appended is sent instead of the raw
        // token.
        params.addBodyParameter("token",
                MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        // et1, et2 and et3 map to the name, contacts and phone fields in that order.
        params.addBodyParameter("name",
                et1.getText().toString());
        params.addBodyParameter("contacts", et2.getText().toString());
        params.addBodyParameter("phone", et3.getText().toString());
        return params;
    }
}
