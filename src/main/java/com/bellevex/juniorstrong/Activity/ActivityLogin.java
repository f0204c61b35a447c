/*
 * Signs a user in with a username and password, then sets up push delivery for that account. The
 * login click posts the trimmed username and the MD5 of the password. On a 200 code it copies the
 * returned fields into the shared UserInfo, saves it, queues LOGIN_SUCCESS on the handler,
 * requests the completed-task list, and closes with RESULT_OK. The handler starts the alias and
 * tag lookups, and each successful reply posts a further message that hands the value to JPush.
 * Those three follow-up requests send a hash of the token stored at login, so they depend on that
 * step.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.Utils.UMShareServices;
import com.bellevex.juniorstrong.bean.AliasBean;
import com.bellevex.juniorstrong.bean.LoginBean;
import com.bellevex.juniorstrong.bean.StandardISMLBean;
import com.bellevex.juniorstrong.bean.TagsBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch handles the back, login, register and
 * change-password views, while the WeChat login view gets its own anonymous listener.
 */
public class ActivityLogin extends Activity implements View.OnClickListener {
    /**
     * Handler message codes: LOGIN_SUCCESS fans out into the two push lookups, and their successes
     * come back as the other two codes.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int GET_ALIAS_SUCCESS = 2;
    private static final int GET_TAGS_SUCCESS = 3;
    /**
     * Tags passed to JPush.setTags; each successful getTags reply adds one tag, and as a set it
     * stores a repeated tag once.
     */
    private Set<String> set = new HashSet<String>();
    /**
     * Alias from the last successful getAlias reply; it is written before GET_ALIAS_SUCCESS is
     * sent, so the handler reads the fresh value.
     */
    private String alias;
    private EditText etUser, etPwd;
    private LinearLayout back;
    private Button btnlogin;
    private TextView registerBtn, tv_changepassword;
    private Intent intent;
    /**
     * Captured from the inputs on each login click and read by makeParams when the request is
     * built.
     */
    private String userName, pwd;
    /**
     * Shared UserInfo that a successful login fills in and saves; its token is what
     * makeAliasParams and makeNewParams hash, so it must be set before those requests run.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private UMShareServices umShareServices;
    /**
     * Created while the activity is constructed on the main thread, so every case runs there; the
     * network callbacks post here to continue the push setup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // Both lookups are sent together and reply independently, so the alias and tag
                    // registrations can complete in either order.
                    getAlias();
                    getTags();
                    break;
                case GET_ALIAS_SUCCESS:
                    // The JPush result callbacks are empty, so a failed alias or tag registration
                    // is neither reported nor retried.
                    JPushInterface.setAlias(ActivityLogin.this, alias, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                        }
                    });
                    break;
                case GET_TAGS_SUCCESS:
                    JPushInterface.setTags(ActivityLogin.this, set, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // back is only assigned inside initViews, so the visibility change below has to come after
        // it.
        initData();
        initViews();
        back.setVisibility(View.VISIBLE);
    }

    private void initData() {
        umShareServices = new UMShareServices(this);
    }

    private void initViews() {
        btnlogin = (Button) findViewById(R.id.login_button);
        btnlogin.setOnClickListener(this);
        etUser = (EditText) findViewById(R.id.login_username);
        etPwd = (EditText) findViewById(R.id.login_password);
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setOnClickListener(this);
        registerBtn = (TextView) findViewById(R.id.tv_register);
        registerBtn.setOnClickListener(this);
        tv_changepassword = (TextView) findViewById(R.id.tv_changepassword);
        tv_changepassword.setOnClickListener(this);
        // WeChat sign-in goes through UMShareServices, so its outcome does not pass through the
        // login callback below.
        findViewById(R.id.doWxLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                umShareServices.loginByWX();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_left:
                finish();
                break;
            case R.id.login_button:
                // Both fields are trimmed, so input of only spaces counts as empty and no request
                // is sent; for example "  " becomes "".
                userName = etUser.getText().toString().trim();
                pwd = etPwd.getText().toString().trim();
                if (userName.isEmpty() || pwd.isEmpty()) {
                    ToastUtil.shortToast(getApplicationContext(), "帐号密码不能为空！");

                } else {
                    HttpUtils http = new HttpUtils();
                    // 20000 ms timeout, a pool of 10 request threads, UTF-8 response decoding and
                    // a zero cache expiry for this request.
                    http.configTimeout(20000);
                    http.configRequestThreadPoolSize(10);
                    http.configResponseTextCharset("UTF-8");
                    http.configCurrentHttpCacheExpiry(0);

                    // The send is asynchronous; userName and pwd are already set, so makeParams
                    // reads this click's values.
                    http.send(HttpRequest.HttpMethod.POST,
                            "https://www.app-server.example/index.php/port/account/verify_credentials1",
                            makeParams(),
                            new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException exception, String s) {
                                    Toast.makeText(ActivityLogin.this, "shibai--> " + s, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    Gson json = new Gson();
                                    // Gson maps the reply onto LoginBean; only code 200 counts as
                                    // success, and any other code shows the server's message and
                                    // leaves UserInfo unchanged.
                                    LoginBean registerInfor = json.fromJson(responseInfo.result, LoginBean.class);
                                    if (registerInfor.getCode() == 200) {
                                        // The data field is read as a map from field name to
                                        // string value; a missing key gives null to that setter.
                                        Map<String, String> userMap = (Map<String, String>) registerInfor.getData();
                                        Toast.makeText(ActivityLogin.this, registerInfor.getMessage(), Toast.LENGTH_SHORT).show();
                                        userInfo.setName(userMap.get("name"));
                                        userInfo.setLogin(true);
                                        userInfo.setNichen(userMap.get("nichen"));
                                        userInfo.setAge(userMap.get("age"));
                                        userInfo.setSex(userMap.get("sex"));
                                        userInfo.setCity(userMap.get("city"));
                                        userInfo.setLogo(userMap.get("logo"));
                                        userInfo.setEmail(userMap.get("email"));
                                        userInfo.setQianm(userMap.get("qianm"));
                                        userInfo.setQq(userMap.get("qq"));
                                        userInfo.setToken(userMap.get("token"));
                                        userInfo.setZanhits(userMap.get("zanhits"));
                                        userInfo.setVip(userMap.get("vip"));
                                        userInfo.setTel(userMap.get("tel"));
                                        userInfo.setMatch(userMap.get("match"));
                                        // Saved before LOGIN_SUCCESS is posted, so the token set
                                        // above is in place when the follow-up requests hash it.
                                        userInfo.save(ActivityLogin.this);
                                        // The message is handled after this callback returns,
                                        // which is how the alias and tag lookups are started
                                        // alongside the finish below.
                                        handler.sendEmptyMessage(LOGIN_SUCCESS);  //获取别名和Tags
                                        // Runs in parallel with the push lookups; its result only
                                        // goes into UserInfo.
                                        getTaskOKList();
                                        // The caller gets RESULT_OK plus a "result" extra of
                                        // "success" to learn that the sign-in worked.
                                        Intent intent = new Intent();
                                        intent.putExtra("result", "success");
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        ToastUtil.makeToast(ActivityLogin.this, registerInfor.getMessage());
                                    }

                                }
                            });
                }
                break;
            case R.id.tv_register:
                // The intent field is reused for both navigation targets; this screen stays on the
                // back stack beneath them.
                intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_changepassword:
                intent = new Intent(this, ChangePasswdActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * 获取推送别名
     */
    private void getAlias() {
        // Same client setup as login, without the cache expiry setting.
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.app-server.example/index.php/port/push/getAlias",
                makeAliasParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        Toast.makeText(ActivityLogin.this, "shibai--> " + s, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The code is read with JSONObject before Gson parses the whole
                            // AliasBean; a reply without an integer code throws JSONException,
                            // which is only printed, so no alias is stored.
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                Gson json = new Gson();
                                AliasBean aliasBean = json.fromJson(responseInfo.result, AliasBean.class);
                                alias = aliasBean.getData().getAlias();
                                handler.sendEmptyMessage(GET_ALIAS_SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Mirrors getAlias with the same token parameter against the tag endpoint; the tag goes into
     * the set field.
     */
    private void getTags() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.app-server.example/index.php/port/push/getTag",
                makeAliasParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        Toast.makeText(ActivityLogin.this, "shibai--> " + s, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                Gson json = new Gson();
                                TagsBean tagsBean = json.fromJson(responseInfo.result, TagsBean.class);
                                // One tag is added per reply and earlier tags stay in the set, so
                                // setTags sends every tag collected so far.
                                set.add(tagsBean.getData().getTag());
                                handler.sendEmptyMessage(GET_TAGS_SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the IDs of the user's completed tasks into UserInfo with a GET, a 5000 ms timeout and
     * the hashed token in the query string.
     */
    public void getTaskOKList() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.app-server.example/index.php/port/task/taskOkList",
                makeNewParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogTools.e("task ok list", responseInfo.result);
                        Gson json = new Gson();
                        StandardISMLBean reg = json.fromJson(responseInfo.result, StandardISMLBean.class);
                        // An empty taskid list does not overwrite the stored one; for example a
                        // reply with [] keeps whatever UserInfo already held.
                        if (reg.getData().get("taskid").size() != 0) {
                            userInfo.setTaskOKList(reg.getData().get("taskid"));
                            LogTools.e("list!!!!!!!!!!!!!!!!!!!!!!!!!!!", userInfo.getTaskOKList().toString());
                        }
                    }
                });
    }

    //构造网络请求
    private RequestParams makeNewParams() {
        RequestParams params = new RequestParams();

        // The stored token plus a fixed suffix is MD5-hashed, so the raw token is not placed in
        // the query.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));

        return params;
    }

    //构造网络请求
    private RequestParams makeAliasParams() {
        RequestParams params = new RequestParams();


        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));

        return params;
    }

    //构造网络请求
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // Sent as POST body fields; the password goes out as the hash from MD5Utils.getMD5, not as
        // typed.
        params.addBodyParameter("username", userName);
        params.addBodyParameter("password", MD5Utils.getMD5(pwd));
        return params;
    }
}
