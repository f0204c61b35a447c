/*
 * Lets a user reset a password using a phone number and an access code sent by the server. Network
 * work is posted as Runnables to a background HandlerThread's looper. Each xUtils reply is parsed
 * as JSON and turned into a Message for the main-thread handler, which shows the server's
 * "message". A JSON "code" of 200 counts as success: a code request then starts a 30-second
 * countdown on accessCodeBtn, during which HAVE_SEND_ACCESSCODE blocks new code requests, and a
 * reset request closes the screen.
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswdActivity extends Activity implements View.OnClickListener{
    private LinearLayout back;                         //返回
    private EditText et_register_userid;               //手机号
    private EditText et_register_password;             //新密码
    private EditText et_register_passwordok;           //确认密码
    private EditText accessCodeTv;                     //验证码
    private Button btn_register_commit;                //提交
    private TextView accessCodeBtn;                    //获取验证码
    private Context context;

    /**
     * timer, task and count drive the access-code countdown; count is set in handler and then read
     * and decremented only inside the task's runOnUiThread block.
     */
    private Timer timer;
    private TimerTask task;
    private int count;
    /**
     * Bound to handlerThread's looper, so Runnables posted here run off the main thread; each one
     * only configures and starts an xUtils request.
     */
    private Handler myHandler;
    private Runnable runnable1;
    private Runnable runnable2;
    private HandlerThread handlerThread;

    /**
     * what codes for Messages sent to handler; GET_DATA_FAIL is shared by both requests for any
     * reply whose code is not 200.
     */
    private final int GET_ACCESSCODE_SUCCESS = 1;  // 获取验证码成功
    private final int GET_DATA_FAIL = 2;           // 获取数据失败
    private final int FINISH_SETPASSWD_SUCCESS = 3;// 重置密码成功
    /**
     * Set to true only after a 200 reply to the code request, not when the request goes out, and
     * set back to false when the countdown drops below zero; while it is true, taps on
     * accessCodeBtn do nothing.
     */
    private boolean HAVE_SEND_ACCESSCODE = false;  // 是否已经发送验证码

    /**
     * initData runs before initViews, so context and myHandler exist before any click listener can
     * use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passwd);
        initData();
        initViews();
    }
    /**
     * The thread must be started before getLooper() is called, or there is no looper for myHandler
     * to bind to.
     */
    private void initData() {
        context = this;
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Looks up the views from activity_change_passwd and wires the listeners; the back area is
     * made visible and simply finishes the activity.
     */
    private void initViews() {
        //返回
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        accessCodeBtn = (TextView) findViewById(R.id.accessCodeBtn);
        accessCodeBtn.setOnClickListener(this);
        et_register_userid = (EditText) findViewById(R.id.et_register_userid);
        et_register_password = (EditText) findViewById(R.id.et_register_password);
        et_register_passwordok = (EditText) findViewById(R.id.et_register_passwordok);
        accessCodeTv = (EditText) findViewById(R.id.accessCodeTv);
        btn_register_commit = (Button) findViewById(R.id.btn_register_commit);
        btn_register_commit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
       // Dispatches by view id, because this activity is the click listener for both accessCodeBtn
       // and btn_register_commit.
       switch (v.getId()){
           case R.id.accessCodeBtn:        //获取验证码
               // The phone field only has to be non-empty; its format is not checked before the
               // request is sent.
               if (!HAVE_SEND_ACCESSCODE){
                   // 获取验证码
                   if (!et_register_userid.getText().toString().equals("")){
                       // The Runnable returns as soon as the request is started; the reply arrives
                       // later through the RequestCallBack.
                       runnable1=new Runnable() {
                           @Override
                           public void run() {
                               HttpUtils http = new HttpUtils();
                               http.configTimeout(20000);//设置超时请求时间
                               http.configRequestThreadPoolSize(10);//设置并发请求数
                               http.configResponseTextCharset("UTF-8"); // 设置http返回的数据编码
                               // The form body comes from makeParams, with the phone number read
                               // from the field when the Runnable runs on handlerThread.
                               http.send(HttpRequest.HttpMethod.POST,
                                       "https://www.app-server.example/index.php/port/account/get_Message1",
                                       makeParams(et_register_userid.getText().toString()),new RequestCallBack<String>() {
                                           @Override
                                           public void onSuccess(ResponseInfo<String> responseInfo) {
                                               // A 200 code leads to GET_ACCESSCODE_SUCCESS and the
                                               // countdown, and any other code only shows the
                                               // server's message. If the body is not JSON or lacks
                                               // "code" or "message", the JSONException is printed
                                               // and the user sees nothing.
                                               try {
                                                   JSONObject jsoonObject = new JSONObject(responseInfo.result);
                                                   if (jsoonObject.getInt("code")==200){    //获取验证码成功
                                                       Message m = new Message();
                                                       m.what=GET_ACCESSCODE_SUCCESS;
                                                       m.obj = jsoonObject.getString("message");
                                                       handler.sendMessage(m);
                                                   }else { //获取验证码失败
                                                       Message m = new Message();
                                                       m.what=GET_DATA_FAIL;
                                                       m.obj = jsoonObject.getString("message");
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
                       Toast.makeText(ChangePasswdActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                   }

               }
               break;
           case R.id.btn_register_commit:     //提交
               String phonNum = et_register_userid.getText().toString();            //手机号
               String password1 = et_register_password.getText().toString();        //新密码
               String password2 = et_register_passwordok.getText().toString();      //重复密码
               String accessBtnString = accessCodeTv.getText().toString();          //验证码
               // Checks run in order: phone, new password, confirmation, match, access code. The
               // first check that fails shows its toast, and no request is sent.
               if (!phonNum.equals("")){
                   if (!password1.equals("")){
                       if (!password2.equals("")){
                           // equals compares exactly, so a difference in case or in trailing
                           // spaces counts as a mismatch.
                           if (password1.equals(password2)){  //两次输入的密码相同
                               if (!accessBtnString.equals("")){
                                   runnable2 = new Runnable() {
                                       @Override
                                       public void run() {
                                           HttpUtils http = new HttpUtils();
                                           http.configTimeout(20000);// 设置超时请求时间
                                           http.configRequestThreadPoolSize(10);// 设置并发请求数
                                           http.configResponseTextCharset("UTF-8"); // 设置http返回的数据编码
                                           // makeParams2 reads the three fields again when the
                                           // Runnable runs, instead of using the strings validated
                                           // above.
                                           http.send(HttpRequest.HttpMethod.POST,
                                                   "https://www.app-server.example/index.php/port/account/get_back_password1",
                                                   makeParams2(),new RequestCallBack<String>() {
                                                       @Override
                                                       public void onSuccess(ResponseInfo<String> responseInfo) {
                                                           // A 200 reply leads to FINISH_SETPASSWD_SUCCESS,
                                                           // which closes the activity. Other codes reuse
                                                           // GET_DATA_FAIL so the form stays open, and parse
                                                           // errors are only printed.
                                                           try {
                                                               JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                               if (jsonObject.getInt("code")==200){    //重置成功
                                                                   Message m = new Message();
                                                                   m.what=FINISH_SETPASSWD_SUCCESS;
                                                                   m.obj = jsonObject.getString("message");
                                                                   handler.sendMessage(m);
                                                               }else {
                                                                   Message m = new Message();
                                                                   m.what=GET_DATA_FAIL;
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
                                    myHandler.post(runnable2);
                               }else {
                                   Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                               }
                           }else {
                               Toast.makeText(context, "再次输入的密码不一致", Toast.LENGTH_SHORT).show();
                           }
                       }else {
                           Toast.makeText(context, "请确认新密码", Toast.LENGTH_SHORT).show();
                       }
                   }else {
                       Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                   }
               }else {
                   Toast.makeText(ChangePasswdActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
               }

               break;
       }
    }
    /**
     * Body for the code request: only the phone number, sent as "username".
     */
    private RequestParams makeParams(String phoneNum) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username",phoneNum);
        return params;
    }
    /**
     * Body for the reset: the phone number as "username", the new password passed through
     * MD5Utils.getMD5 as "password", and the entered access code as "vift".
     */
    private RequestParams makeParams2() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username",et_register_userid.getText().toString());
        params.addBodyParameter("password",MD5Utils.getMD5(et_register_password.getText().toString()));
        params.addBodyParameter("vift",accessCodeTv.getText().toString());
        return params;
    }

    /**
     * Created during construction of the activity on the main thread with no looper argument, so
     * its messages are handled on the main thread, where the toasts, countdown setup and finish()
     * run.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ACCESSCODE_SUCCESS:  /// 已获取验证码
                    Toast.makeText(context, (String) msg.obj,Toast.LENGTH_SHORT).show();
                    HAVE_SEND_ACCESSCODE = true;
                    // 倒计时 30 秒后才能再次获取验证码
                    count = 30;
                    if (timer != null) timer.cancel();// 停掉上一次的倒计时
                    timer = new Timer();
                    // TimerTask runs on the Timer's own thread, so each tick moves to the UI
                    // thread before touching the view. Trace: the first tick shows " 30秒 " and
                    // sets count to 29, and the tick that shows " 0秒 " drops count to -1. That
                    // cancels the timer, clears the flag and restores "验证码" about 30 seconds after
                    // the start.
                    task = new TimerTask() {
                        @Override
                        public void run() {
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
                    // A delay of 0 and a period of 1000 ms make the first tick run at once and the
                    // rest once a second.
                    timer.schedule(task, 0, 1000);
                    break;
                // Only shows the message; the screen stays open for another try.
                case GET_DATA_FAIL:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                // Shows the server's message, then closes this activity.
                case FINISH_SETPASSWD_SUCCESS:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }

        }
    };

}
