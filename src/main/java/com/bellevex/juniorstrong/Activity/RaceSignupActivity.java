/*
 * Collects a participant's sign-up details for one race and posts them to the server. onCreate
 * reads the race id and starts a background HandlerThread, then binds the views and prefills them
 * from the shared UserInfo singleton. The title-bar button builds the request on that thread. The
 * HTTP callbacks report back through a main-thread Handler, which shows the server's message and,
 * on code 200, closes the screen. The sex picker writes its choice straight into UserInfo, and the
 * request later reads the sex from there rather than from the text view.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人报名赛事页面
 */
public class RaceSignupActivity extends Activity {
    private LinearLayout back;
    private EditText nameEt;
    private TextView sexEt;
    private EditText ageEt;
    private EditText phoneEt;
    private EditText emailEt;
    private EditText addEt;
    private EditText speEt;
    /**
     * Message code for a toast whose text is carried in msg.obj.
     */
    private final int SEND_MESSAGE = 1;
    private TextView btn_title_right;
    /**
     * Message code that makes the handler finish the activity after a successful sign-up.
     */
    private final int SIGN_UP_SUCCESS = 2;

    /**
     * Process-wide UserInfo instance; changes made here, such as the sex choice, are visible to
     * other code sharing it.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private String raceId;
    /**
     * Background thread that runs the request-building runnable; it is started in initData and
     * quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race_signup);
        // Order matters: initPersonInfo writes into views that initViews looks up, so swapping
        // them would dereference null fields.
        initData();
        initViews();
        initPersonInfo();
        getPersonnalInfo();
    }

    private void initData() {
        // Key comes from RaceDetailActivity; getStringExtra returns null when the extra is absent,
        // and that null is then sent as match_id.
        raceId = getIntent().getStringExtra(RaceDetailActivity.RACE_ITEM_ID);

        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        // Runnables posted to myHandler execute on handlerThread, not on the UI thread.
        myHandler = new Handler(handlerThread.getLooper());
    }

    private void initViews() {
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RaceSignupActivity.this.finish();
            }
        });

        nameEt = (EditText) findViewById(R.id.nameEt);
        sexEt = (TextView) findViewById(R.id.sexEt);
        sexEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects row 1 (女, female) only when the stored code is "1"; "0" and any other
                // value, including the 保密 (undisclosed) case, preselect row 0.
                int sexPosi=0;
                if (userInfo.getSex().equals("1")) {
                    sexPosi= 1;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(RaceSignupActivity.this);
                builder.setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(new String[]{"男", "女"}, sexPosi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                sexEt.setText("男");
                                // The code is stored in UserInfo rather than read back from sexEt,
                                // because makeParams sends userInfo.getSex().
                                userInfo.setSex("0");
                                break;
                            case 1:
                                sexEt.setText("女");
                                userInfo.setSex("1");
                                break;
                        }
                        // Dismisses on the first tap, so the single-choice list works like a plain
                        // picker with no confirm button.
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        ageEt = (EditText) findViewById(R.id.ageEt);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        emailEt = (EditText) findViewById(R.id.emailEt);
        addEt = (EditText) findViewById(R.id.addEt);
        speEt = (EditText) findViewById(R.id.speEt);
        btn_title_right = (TextView) findViewById(R.id.btn_title_right);
        btn_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitMyInfo();
            }
        });
    }

    private void initPersonInfo() {
        userInfo = UserInfo.sharedUserInfo();
        nameEt.setText(userInfo.getNichen());
        addEt.setText(userInfo.getCity());
        // An age of "0" is treated as unknown, so the box is left empty for the user to fill in.
        if (!userInfo.getAge().equals("0")) {
            ageEt.setText(userInfo.getAge());
        }
        // Maps the stored code to a label: "0" gives 男 (male), "1" gives 女 (female), anything else
        // gives 保密 (undisclosed).
        if (userInfo.getSex().equals("0")) {
            sexEt.setText("男");
        } else if (userInfo.getSex().equals("1")) {
            sexEt.setText("女");
        } else {
            sexEt.setText("保密");
        }
        emailEt.setText(userInfo.getEmail());
        phoneEt.setText(userInfo.getTel());
    }

    private void getPersonnalInfo() {
    }


    /**
     * Created during activity construction, so it is bound to the main looper; the network
     * callbacks go through it before touching Toast or finish().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SEND_MESSAGE:
                    Toast.makeText(RaceSignupActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case SIGN_UP_SUCCESS:
                    finish();
                    break;
            }
        }
    };

    /**
     * 报名赛事
     */
    private void commitMyInfo() {
        // Each tap builds a fresh runnable and request, and nothing blocks the button meanwhile,
        // so repeated taps send repeated sign-ups.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.POST,
                        "https://www.app-server.example/index.php/port/match/create_user_information",
                        makeParams(), new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // Transport failure: the library's error string s is shown as the
                                // toast text.
                                handler.obtainMessage(SEND_MESSAGE, s).sendToTarget();
                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(arg0.result);
                                    // Code 200 queues the toast first and then SIGN_UP_SUCCESS, so
                                    // the message is shown before finish() runs. Code 400 shows
                                    // only the message, and any other code does nothing.
                                    if (jsonObject.getInt("code") == 200) {
                                        Message m = new Message();
                                        m.what = SEND_MESSAGE;
                                        m.obj = jsonObject.getString("message");
                                        handler.sendMessage(m);
                                        handler.sendEmptyMessage(SIGN_UP_SUCCESS);
                                    } else if (jsonObject.getInt("code") == 400) {
                                        Message m = new Message();
                                        m.what = SEND_MESSAGE;
                                        m.obj = jsonObject.getString("message");
                                        handler.sendMessage(m);
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON, or that lacks code or message, is
                                    // only logged, and the user sees no feedback.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        };
        // Hands the work to the background looper; makeParams therefore reads the EditText
        // contents when the runnable runs.
        myHandler.post(runnable1);
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper drops any runnable still queued, so a tap just before leaving may
        // never send.
        handlerThread.quit();
        super.onDestroy();
    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // The token is not sent raw: the MD5 of the user token with a fixed suffix appended is
        // posted instead.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        params.addBodyParameter("name", nameEt.getText().toString());
        // The sex comes from UserInfo, which the picker dialog updates, not from the sexEt text.
        params.addBodyParameter("sex", userInfo.getSex());
        params.addBodyParameter("age", ageEt.getText().toString());
        params.addBodyParameter("tel", phoneEt.getText().toString());
        params.addBodyParameter("email", emailEt.getText().toString());
        // addEt and speEt are posted under the keys zhuzhi and techang.
        params.addBodyParameter("zhuzhi", addEt.getText().toString());
        params.addBodyParameter("techang", speEt.getText().toString());
        params.addBodyParameter("match_id", raceId);
        return params;
    }

}
