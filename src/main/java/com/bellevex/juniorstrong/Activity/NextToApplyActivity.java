/*
 * Shows an activity's web page and drives one action button through the sign-up flow for the
 * current user. onCreate reads the id, title and page URL from the launching intent and loads the
 * page into the web view. If the user is logged in it asks the server for the user's state;
 * otherwise it sets the button to open login. getState stores the returned state and fee, and
 * initView maps that state to the button's colour, label and target screen. Each return from the
 * sign-up, payment or login screen passes through onActivityResult, which queries the state again
 * so the button shows any change.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.MyViews.ProgressWebView;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NextToApplyActivity extends Activity {
    private LinearLayout back;
    private ImageView image_title;
    private TextView tv_title;
    private Button btn_right;
    private Intent intent;
    private TextView apply_btn;
    /**
     * Activity id from the launching intent; it is sent as act_id to the state query and passed on
     * to the sign-up and payment screens.
     */
    private String id;
    /**
     * Fee string from the server's pay field. It stays null until a state query succeeds, and it
     * is only forwarded by listeners that initView sets after storing it.
     */
    private String activity_cost;
    /**
     * Server state driving initView: 0 opens the sign-up screen, 1 opens the payment screen, 2
     * disables the button. It stays 0 until the first reply arrives.
     */
    private int state = 0;
    private String name_activity;
    /**
     * Shared user session. Its login flag chooses between the state query and the login prompt,
     * and its token signs each query.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_name);
        intent = this.getIntent();
        id = intent.getStringExtra("id");
        name_activity = intent.getStringExtra("name_title");
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        tv_title = (TextView) findViewById(R.id.tv_title_text);
        image_title = (ImageView) findViewById(R.id.iv_title_image);

        tv_title.setText(name_activity);
        image_title.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        apply_btn = (TextView)findViewById(R.id.btn_apply);
        btn_right = (Button)findViewById(R.id.btn_title_right);
        btn_right.setVisibility(View.VISIBLE);

        ProgressWebView browser=(ProgressWebView)findViewById(R.id.Toweb);
        browser.loadUrl(intent.getStringExtra("url_activity"));
        browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        browser.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the URL here keeps link navigation inside this web view
        // instead of passing it to another app.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); //在当前的webview中跳转到新的url
                return true;
            }
        });
        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (url != null && url.startsWith("http://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        // With no session, no state can be queried. The button is greyed and opens login under
        // request code 1020, which onActivityResult handles.
        if(userInfo.isLogin()){
            getState();
        }else {
            apply_btn.setBackgroundColor(Color.GRAY);
            apply_btn.setText("去登录");
            btn_right.setText("未登录");
            apply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(NextToApplyActivity.this, ActivityLogin.class);
                    startActivityForResult(intent1, 1020);
                }
            });
        }
    }
    /**
     * Asks the server for the user's state in this activity. A reply with code 200, 201 or 202
     * stores the state and fee and rebuilds the button through initView; any other code toasts the
     * server's message. A network failure only shows a toast, so the button keeps its current
     * setup.
     */
    private void getState() {
        RequestParams params = new RequestParams();
        // The raw session token is never sent. The token plus a fixed suffix is MD5-hashed, the
        // same scheme OrganizationBand uses for its requests.
        params.addQueryStringParameter("token",MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        params.addQueryStringParameter("act_id",id);
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);                   // 设置连接超时时间
        http.configRequestThreadPoolSize(10);       // 设置并发连接数  、设置服务器支持的请求连接数。
        http.configResponseTextCharset("UTF-8");            // 设置编码为UTF-8
        // Cache expiry 0 stops a repeated query from returning an earlier state. This matters
        // because the query runs again after every returning screen.
        http.configCurrentHttpCacheExpiry(0);

        http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/activity/user_state",params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                ToastUtil.shortToast(NextToApplyActivity.this,message);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("+++++++++++++++++"+responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // data is parsed before code is checked. A reply whose data field is missing
                    // or is not a JSON object goes to the catch block, which shows no toast even
                    // when the code is an error.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                    {
                        if (jsonObject.getInt("code") == 201 || jsonObject.getInt("code") == 202 || jsonObject.getInt("code") == 200) {
                            state = data.getInt("state");
                            activity_cost = data.getString("pay");
                            initView();
                        } else {
                            ToastUtil.shortToast(NextToApplyActivity.this, jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Only states 0, 1 and 2 change the button; any other value leaves its label, colour and
     * listener unchanged. The sign-up and payment screens both start with request code 1010, so
     * returning from either triggers a fresh state query.
     */
    private void initView(){
        if (state == 0) {
            apply_btn.setBackgroundColor(Color.GREEN);
            apply_btn.setText("去报名");
            btn_right.setText("未报名");
            apply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(NextToApplyActivity.this, EnterNameForActivity.class);
                    intent1.putExtra("id", id);
                    // The title extra has different keys on the two targets: name_activity for
                    // sign-up and activity_title for payment.
                    intent1.putExtra("name_activity", name_activity);
                    intent1.putExtra("activity_cost", activity_cost);
                    startActivityForResult(intent1, 1010);
                }
            });
        } else if (state == 1) {
            apply_btn.setBackgroundColor(Color.BLUE);
            apply_btn.setText("去交费");
            btn_right.setText("未缴费");
            apply_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(NextToApplyActivity.this, PayCostActivity.class);
                    intent1.putExtra("id", id);
                    intent1.putExtra("activity_title", name_activity);
                    intent1.putExtra("activity_cost", activity_cost);
                    startActivityForResult(intent1, 1010);
                }
            });
        } else if (state == 2) {
            apply_btn.setBackgroundColor(Color.GRAY);
            apply_btn.setText("报名已完成");
            btn_right.setText("已报名");
            // The finished state sets no new listener and only marks the view unclickable.
            apply_btn.setClickable(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored. Any return from sign-up or payment, including a cancel, queries
        // the state again.
        if(requestCode == 1010){
            getState();
        }else if(requestCode == 1020){
            // After login returns, the session is checked directly and the result code is ignored.
            // If the user is still logged out, the login prompt is rebuilt as in onCreate;
            // otherwise the state query runs.
            if(!userInfo.isLogin()){
                apply_btn.setBackgroundColor(Color.GRAY);
                apply_btn.setText("去登录");
                btn_right.setText("未登录");
                apply_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(NextToApplyActivity.this, ActivityLogin.class);
                        startActivityForResult(intent1,1020);
                    }
                });
            }else{
                getState();
            }
        }
    }
}
