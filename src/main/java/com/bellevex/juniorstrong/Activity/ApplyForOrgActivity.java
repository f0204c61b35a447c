/*
 * Collects an organization application from seven text fields and posts it to the server, but only
 * for a logged-in user whose first three fields are filled in. The submit button's listener builds
 * a Runnable and posts it to a private background looper created in initData, and that Runnable
 * starts an xUtils POST whose body comes from makeParams. When the response code is 200, the id
 * inside the response's data is passed as "school" to MyCampusActivity, and the server's message
 * is toasted whatever the code. The background thread is stopped in onDestroy.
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
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForOrgActivity extends Activity {

    /**
     * Message what-value that handler turns into a short toast of the String in msg.obj.
     */
    private final int TOAST_MESSAGE = 1;

    private LinearLayout back;
    private EditText et1;
    private EditText et2;
    private EditText et3;
    private EditText et4;
    private EditText et5;
    private EditText et6;
    private EditText et0;

    /**
     * Created in the instance initializer, so it is bound to the looper of the thread that
     * constructs the activity; any what-value other than TOAST_MESSAGE is ignored.
     */
    private Handler handler;
    /**
     * Shared UserInfo instance, read for the login check and for the token sent with each request.
     */
    private UserInfo userInfo;

    /**
     * Background thread plus its handler; runnable1 is replaced on every accepted submit, so it
     * only ever refers to the latest request.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;

    {
        // The instance initializer runs during construction, before onCreate, so handler and
        // userInfo already exist when any listener fires.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case TOAST_MESSAGE:
                        Toast.makeText(ApplyForOrgActivity.this,(String) msg.obj,Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        userInfo = UserInfo.sharedUserInfo();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_org);

        initData();
        initViews();
    }

    /**
     * Must run before initViews, because the submit listener posts to myHandler and would
     * otherwise use a null handler.
     */
    private void initData() {
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // always attached to a live looper.
        myHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper stops the background thread; a Runnable posted after this is not
        // run.
        handlerThread.quit();
    }

    private void initViews() {
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyForOrgActivity.this.finish();
            }
        });

        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        et4 = (EditText) findViewById(R.id.et4);
        et5 = (EditText) findViewById(R.id.et5);
        et6 = (EditText) findViewById(R.id.et6);
        et0 = (EditText) findViewById(R.id.et0);

        findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to ActivityLogin instead, and nothing is submitted.
                if (userInfo.isLogin()) {
                    // Only the name, contacts and institution number fields are required; city,
                    // address, email and content may stay empty and are sent as empty strings.
                    if (et1.getText().toString().isEmpty() || et2.getText().toString().isEmpty()
                            || et3.getText().toString().isEmpty() ) {
                        Toast.makeText(ApplyForOrgActivity.this,"带*的信息不能为空！",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        runnable1 = new Runnable() {
                            @Override
                            public void run() {
                                HttpUtils http = new HttpUtils();
                                // 20-second timeout; a cache expiry of 0 keeps a stored response
                                // from being returned for this POST.
                                http.configTimeout(20*1000);
                                http.configRequestThreadPoolSize(10);
                                http.configCurrentHttpCacheExpiry(0L);
                                http.configResponseTextCharset("UTF-8");
                                // send only starts the request, and the callbacks below run later,
                                // after the Runnable has already returned.
                                http.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/institution/create1", makeParams(), new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        ToastUtil.shortToast(ApplyForOrgActivity.this, s);
                                    }
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                                            // "data" is read as a string and parsed again, so it
                                            // may arrive either as a nested object or as a string
                                            // holding JSON; its "id" becomes the school extra.
                                            if (jsonObject.getInt("code") == 200){
                                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                                Intent intent = new Intent(ApplyForOrgActivity.this , MyCampusActivity.class);
                                                intent.putExtra("school",jsonObject1.getString("id"));
                                                startActivity(intent);
                                            }
                                            // Runs for every parsed response, so the server's
                                            // message is shown after a success and after a non-200
                                            // code alike; a missing key throws JSONException,
                                            // which is only printed, and then no toast appears.
                                            ToastUtil.shortToast(ApplyForOrgActivity.this, jsonObject.getString("message"));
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
                else {
                    Intent intent = new Intent(ApplyForOrgActivity.this, ActivityLogin.class);
                    startActivity(intent);
                }
            }
        });
    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // The token is the user's stored token with a fixed suffix appended, hashed by
        // MD5Utils.getMD5 before sending.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+ "TOKEN_SALT_PLACEHOLDER"));
        // Appending "" turns each Editable into a String, so an empty field becomes "".
        params.addBodyParameter("name", et1.getText()+"");
        params.addBodyParameter("contacts", et2.getText()+"");
        params.addBodyParameter("institution_number", et3.getText()+"");
        params.addBodyParameter("city", et4.getText()+"");
        params.addBodyParameter("address", et5.getText()+"");
        params.addBodyParameter("email", et6.getText()+"");
        params.addBodyParameter("content", et0.getText()+"");

        return params;
    }
}
