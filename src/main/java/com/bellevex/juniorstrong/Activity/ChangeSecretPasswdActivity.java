/*
 * Lets the user held in UserInfo.sharedUserInfo() change a password by entering the old one and
 * the new one twice. The save button in the title bar checks only that the two new entries match.
 * It then posts a Runnable to a background HandlerThread, which starts an xUtils POST carrying a
 * token-derived value and both passwords. The JSON reply becomes a Message for the main-thread
 * handler: a "code" of 200 shows the message and closes the screen, and any other code only shows
 * it.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

public class ChangeSecretPasswdActivity extends Activity{
    private LinearLayout back;         //返回
    private EditText et_newpwd_oldpwd; //旧密码
    private EditText et_newpwd_newpwd; //新密码
    private EditText et_newpwd_newpwd2;//确认密码
    private Button btn_title_right;   //提交
    private Context context;
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;
    /**
     * what codes for handler: SET_PWD_SUCCESS closes the screen after its toast, and TOAST_MESSAGE
     * only shows the text.
     */
    private final int SET_PWD_SUCCESS  = 1;
    private final int TOAST_MESSAGE  = 2;
    /**
     * Shared UserInfo instance; makeParams reads its token when the request is built.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_secret_passwd);
        initData();
        initViews();
    }

    /**
     * Starts handlerThread and binds myHandler to its looper, so the request is started off the
     * main thread.
     */
    private void initData() {
        context = this;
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

        et_newpwd_oldpwd = (EditText) findViewById(R.id.et_newpwd_oldpwd);
        et_newpwd_newpwd = (EditText) findViewById(R.id.et_newpwd_newpwd);
        et_newpwd_newpwd2 = (EditText) findViewById(R.id.et_newpwd_newpwd2);
        btn_title_right = (Button) findViewById(R.id.btn_title_right);
        // Reuses the title bar's right button as the save button by making it visible and
        // relabeling it.
        btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setText("保存");
        btn_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass1 = et_newpwd_newpwd.getText().toString();
                String pass2  = et_newpwd_newpwd2.getText().toString();
                // Only the match is checked, so two empty new passwords or an empty old password
                // still go to the server.
                if (pass1.equals(pass2)){
                    runnable1 = new Runnable() {
                        @Override
                        public void run() {
                            HttpUtils http = new HttpUtils();
                            http.configTimeout(20000);// 设置超时请求时间
                            http.configRequestThreadPoolSize(10);// 设置并发请求数
                            http.configCurrentHttpCacheExpiry(0); // 设置缓存为0，每次请求都重新获取信息
                            http.configResponseTextCharset("UTF-8"); // 设置http返回的数据编码
                            // The Runnable returns once the request is started; the reply is
                            // handled in the RequestCallBack.
                            http.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/balance_paid/updatePassword",makeParams(),new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // If the body is not JSON or lacks "code" or "message", the
                                    // JSONException is only printed and the user sees nothing.
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                                        if (jsonObject.getInt("code")==200){
                                            //设置密码成功
                                            Message m = new Message();
                                            m.what = SET_PWD_SUCCESS;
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

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    };
                    myHandler.post(runnable1);
                }else {
                    Toast.makeText(ChangeSecretPasswdActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 修改密码
    //参数：token，新密码(pass)，旧密码(pwd);
    private RequestParams makeParams() {
        // The token is not sent as is: userInfo.getToken() is joined with a fixed suffix and
        // passed through MD5Utils.getMD5, while both passwords are sent exactly as entered.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+"PRIVATE_KEY_PLACEHOLDER"));
        params.addBodyParameter("pass",et_newpwd_newpwd.getText().toString());
        params.addBodyParameter("pwd",et_newpwd_oldpwd.getText().toString());
        return params;
    }
    /**
     * Created on the main thread while the activity is constructed, so its toasts and finish() run
     * on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SET_PWD_SUCCESS:
                    Toast.makeText(ChangeSecretPasswdActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case TOAST_MESSAGE:
                    Toast.makeText(ChangeSecretPasswdActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
