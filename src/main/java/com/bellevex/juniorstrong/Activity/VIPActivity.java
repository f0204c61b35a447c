/*
 * Lets a signed-in user apply for VIP status. Before sending anything, onClick checks that the
 * shared UserInfo profile has a city, an age from 3 to 16 and a phone number, and opens
 * MyInfoActivity when one is missing. Once all three pass, upLoadVIP posts a hashed token and the
 * screen closes at once. The asynchronous callback in uploadMethodVIP then rewrites the same
 * UserInfo singleton from the server's reply. The other button always goes straight to
 * MyInfoActivity.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.bellevex.juniorstrong.bean.LoginBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Vip页面
 */
public class VIPActivity extends BaseActivity {
    Button mVIPCpmpleteBtn;
    Button mVIPEnsure;
    private Intent intent;
    private LinearLayout mBack;
    /**
     * Shared profile object: onClick reads it for the checks and the success callback overwrites
     * its fields, so other screens see the refreshed values.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    /**
     * One client per activity; uploadMethodVIP sets its timeout, charset and pool size again
     * before each send.
     */
    HttpUtils http = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vip);
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        mVIPCpmpleteBtn = (Button) findViewById(R.id.btn_vip_complete);
        mVIPEnsure = (Button) findViewById(R.id.btn_vip_ensure);
        // The activity itself is the listener, so taps on both buttons arrive in onClick below.
        mVIPCpmpleteBtn.setOnClickListener(this);
        mVIPEnsure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_vip_ensure:
                // Checks run in the order city, age, phone. Only the first missing item is
                // reported, and this screen stays open behind MyInfoActivity.
                if (userInfo.getCity() == null || userInfo.getCity().equals("")) {
                    ToastUtil.makeToast(VIPActivity.this, "成为VIP用户必须先选择城市！");
                    intent = new Intent(this, MyInfoActivity.class);
                    startActivity(intent);
                } else if (TextUtils.isEmpty(userInfo.getAge()) || Integer.parseInt(userInfo.getAge()) > 16 || Integer.parseInt(userInfo.getAge()) < 3) {
                    ToastUtil.makeToast(VIPActivity.this, "成为VIP用户的年龄必须在3-16岁之间！");
                    intent = new Intent(this, MyInfoActivity.class);
                    startActivity(intent);
                } else if (userInfo.getTel() == null || userInfo.getTel().equals("")) {
                    ToastUtil.makeToast(VIPActivity.this, "成为VIP用户必须填写联系方式！");
                    intent = new Intent(this, MyInfoActivity.class);
                    startActivity(intent);
                } else {
                    // The request keeps running after finish(), and its callback still updates
                    // UserInfo when the reply arrives.
                    upLoadVIP();
                    finish();

                }
                break;
            case R.id.btn_vip_complete:
                Intent intentCom = new Intent(this, MyInfoActivity.class);
                startActivity(intentCom);
                break;
            default:
                break;

        }
    }

    private void upLoadVIP() {
        RequestParams params = new RequestParams();
        // The token has a fixed suffix appended and is MD5-hashed before sending; the raw token is
        // never sent.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
        uploadMethodVIP(params, "https://www.app-server.example/index.php/port/account/apply_vip");
    }

    private void uploadMethodVIP(RequestParams params, String uploadHost) {
        // Allows 20 seconds for the request.
        http.configTimeout(20000);
        http.configResponseTextCharset("UTF-8");
        http.configRequestThreadPoolSize(10);
        http.send(HttpRequest.HttpMethod.POST,
                uploadHost,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        LogTools.i("+++", message);
                        Toast.makeText(VIPActivity.this, message, Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Gson json = new Gson();
                        LoginBean registerInfor = json.fromJson(responseInfo.result, LoginBean.class);
                        // Any code other than 200 only shows the server's message and leaves
                        // UserInfo untouched.
                        if (registerInfor.getCode() != 200) {
                            ToastUtil.shortToast(VIPActivity.this.getApplicationContext(), registerInfor.getMessage());
                        } else {
                            // The cast expects data to have been parsed as a list of string maps.
                            // Only the first entry is read, so an empty list would throw on
                            // get(0).
                            List<Map<String, String>> dataList = (List<Map<String, String>>) registerInfor.getData();
                            Map<String, String> Map1 = dataList.get(0);
                            // 保存用户信息
                            userInfo.setName(Map1.get("name"));
                            // Marks the user as logged in and copies every profile field from the
                            // reply, including the VIP flag, into the shared object.
                            userInfo.setLogin(true);
                            userInfo.setNichen(Map1.get("nichen"));
                            userInfo.setAge(Map1.get("age"));
                            userInfo.setSex(Map1.get("sex"));
                            userInfo.setCity(Map1.get("city"));
                            userInfo.setLogo(Map1.get("logo"));
                            userInfo.setEmail(Map1.get("email"));
                            userInfo.setQianm(Map1.get("qianm"));
                            userInfo.setQq(Map1.get("qq"));
                            userInfo.setZanhits(Map1.get("zanhits"));
                            userInfo.setVip(Map1.get("vip"));
                            userInfo.setTel(Map1.get("tel"));
                        }
                    }

                }
        );
    }
}
