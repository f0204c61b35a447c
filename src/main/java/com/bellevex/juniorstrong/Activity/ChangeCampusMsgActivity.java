/*
 * Edits a school's profile in a form pre-filled from the starting intent's extras. Submitting
 * checks that the user is logged in and that all seven fields are filled. It then posts a Runnable
 * to a private HandlerThread, and that Runnable starts a GET carrying the form values, a hashed
 * token and the school id. When the server replies, its message is shown, the result is set to 111
 * and the screen closes. A user who is not logged in is sent to the login screen instead.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCampusMsgActivity extends Activity {
    private LinearLayout back;
    private TextView title;
    private EditText et1, et2, et3, et4, et5, et6,et0;
    private TextView tv1,tv2,tv3,tv4;
    /**
     * Shared session whose login state gates submission and whose token is hashed into the
     * request.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    /**
     * Bound to handlerThread's looper, so posted Runnables run off the UI thread.
     */
    private Handler myHandler;
    private Intent intent;
    private Runnable runnable1;
    private HandlerThread handlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_org);
        // Kept so initViews can pre-fill the fields and makeParams can read "sch_id".
        intent = getIntent();
        initData();
        initViews();
    }

    /**
     * 初始化线程
     */
    private void initData() {
        // The thread must be started before its looper is read for the Handler.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
    }

    private void initViews() {
        back = (LinearLayout) this.findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) this.findViewById(R.id.tv_title_text);
        title.setText("修改学校资料");
        et1 = (EditText) this.findViewById(R.id.et1);
        // Each field is filled from an intent extra of the same name as the request parameter it
        // later supplies.
        et1.setText(intent.getStringExtra("name"));
        et2 = (EditText) this.findViewById(R.id.et2);
        et2.setText(intent.getStringExtra("contacts"));
        et3 = (EditText) this.findViewById(R.id.et3);
        et3.setText(intent.getStringExtra("institution_number"));
        et4 = (EditText) this.findViewById(R.id.et4);
        et4.setText(intent.getStringExtra("city"));
        et5 = (EditText) this.findViewById(R.id.et5);
        et5.setText(intent.getStringExtra("address"));
        et6 = (EditText) this.findViewById(R.id.et6);
        et6.setText(intent.getStringExtra("email"));
        et0 = (EditText) this.findViewById(R.id.et0);
        et0.setText(intent.getStringExtra("content"));
        // The four tishi text views are made visible on this screen.
        tv1 = (TextView) this.findViewById(R.id.tishi1);
        tv1.setVisibility(View.VISIBLE);
        tv2 = (TextView) this.findViewById(R.id.tishi2);
        tv2.setVisibility(View.VISIBLE);
        tv3 = (TextView) this.findViewById(R.id.tishi3);
        tv3.setVisibility(View.VISIBLE);
        tv4 = (TextView) this.findViewById(R.id.tishi4);
        tv4.setVisibility(View.VISIBLE);
        this.findViewById(R.id.btn_title_right).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only logged-in users may submit; others are sent to ActivityLogin.
                        if (userInfo.isLogin()) {
                            // isEmpty rejects only zero-length text, so a field holding just
                            // spaces still passes.
                            if (et1.getText().toString().isEmpty()
                                    || et2.getText().toString().isEmpty()
                                    || et3.getText().toString().isEmpty()
                                    || et0.getText().toString().isEmpty()
                                    || et4.getText().toString().isEmpty()
                                    || et5.getText().toString().isEmpty()
                                    || et6.getText().toString().isEmpty()) {
                                Toast.makeText(ChangeCampusMsgActivity.this, "所有信息均不能为空！", Toast.LENGTH_SHORT).show();
                            } else {
                                /**
                                 * 发送信息
                                 */

                                runnable1 = new Runnable() {

                                    @Override
                                    public void run() {
                                        // Runs on the handler thread. It only builds and starts
                                        // the request; reading the fields happens inside
                                        // makeParams at this point.
                                        HttpUtils htp = new HttpUtils();
                                        // 设置超时连接
                                        htp.configTimeout(20000);
                                        // 设置连接线程池
                                        htp.configRequestThreadPoolSize(10);
                                        // 设置缓存时间
                                        htp.configCurrentHttpCacheExpiry(0);
                                        // 设置字符集
                                        htp.configResponseTextCharset("UTF-8");
                                        // 设置请求参数
                                        RequestParams params = makeParams();

                                        // Uses a 20 s timeout and cache expiry 0, so the update is
                                        // not served from cache.
                                        htp.send(HttpRequest.HttpMethod.GET,
                                                "https://www.app-server.example/index.php/port/institution/sch_up",
                                                params,
                                                new RequestCallBack<String>() {

                                                    // Failures are ignored, so the form stays open with
                                                    // no message.
                                                    @Override
                                                    public void onFailure(
                                                            HttpException error,
                                                            String msg) {
                                                    }

                                                    @Override
                                                    public void onSuccess(
                                                            ResponseInfo<String> responseInfo) {
                                                        try {
                                                            JSONObject json = new JSONObject(responseInfo.result);
                                                            Toast.makeText(ChangeCampusMsgActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                                                            // Result code 111 tells the calling screen that the
                                                            // update returned a response it could parse.
                                                            setResult(111);
                                                            finish();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                    }
                                };
                                // Each tap posts a new Runnable, so repeated taps send repeated
                                // requests.
                                myHandler.post(runnable1);
                            }
                        } else {
                            // Opens login without finishing this screen, so the user returns to
                            // the filled form.
                            Intent intent = new Intent(ChangeCampusMsgActivity.this, ActivityLogin.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Reads the current text of every field when called, so the values sent are those present when
     * the Runnable runs.
     */
    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        // The token is the MD5 of the user token joined with a fixed suffix.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("name", et1.getText().toString());
        params.addQueryStringParameter("contacts", et2.getText().toString());
        params.addQueryStringParameter("institution_number", et3.getText().toString());
        params.addQueryStringParameter("city", et4.getText().toString());
        params.addQueryStringParameter("address", et5.getText().toString());
        params.addQueryStringParameter("email", et6.getText().toString());
        params.addQueryStringParameter("content",et0.getText().toString());
        // The school id comes from the "sch_id" extra, not from the form.
        params.addQueryStringParameter("sch_id", intent.getStringExtra("sch_id"));
        return params;
    }
}
