/*
 * Confirms the deletion of one comment. The ensure button posts the comment id from the launching
 * intent together with a hashed login token, and the cancel button just closes the screen. A user
 * who is not logged in is sent to the login screen, and this screen stays open. Once the server
 * replies, the screen closes, returning RESULT_OK only when the reply has code 200, so the caller
 * knows when the comment is gone.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.bellevex.juniorstrong.bean.TaskBean;
import com.bellevex.juniorstrong.bean.UserInfo;

/**
 * 描述：删除评论的 Activity
 *
 */
public class DeleteContentActivity extends BaseActivity {
    Button mEnsureContentBtn;
    Button mCancelContentBtn;
    String ADDRESS = "https://portal.example/index.php/port";

    private UserInfo userInfo= UserInfo.sharedUserInfo();
    /**
     * One client serves the whole screen and is configured again on each request.
     */
    HttpUtils http = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contentdelete);
        initView();
    }

    private void initView() {
        mEnsureContentBtn = (Button) findViewById(R.id.btn_content_ensure);
        mCancelContentBtn = (Button) findViewById(R.id.btn_content_cancel);
        // The activity itself is the click listener. onClick tells the two buttons apart by id.
        mEnsureContentBtn.setOnClickListener(this);
        mCancelContentBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_content_ensure:
                if (userInfo.isLogin()) {
                    contentDelete();
                } else {
                    ToastUtil.longToast(this, "请登录");
                    Intent intentLog = new Intent(DeleteContentActivity.this, ActivityLogin.class);
                    startActivity(intentLog);
                }
                break;
            case R.id.btn_content_cancel:
                finish();
                break;
        }
    }

    // 执行删除评论操作
    private void contentDelete() {
        String id =getIntent().getStringExtra("id");
        LogTools.i("item点击后", "张三"+id);
        RequestParams params = new RequestParams();
        // The server receives the MD5 of the stored token joined to a fixed suffix, not the raw
        // token.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT"));
        params.addBodyParameter("id",id);
        contentMethod(params,"https://www.courseapp.example/index.php/port/comment/destroy");
        LogTools.i("hehhehhe ", "https://www.courseapp.example/index.php/port/comment/destroy");
    }
    /**
     * Posts the params to the given host. The callback parses the reply as a TaskBean and shows
     * its message whatever the code.
     */
    private void contentMethod( RequestParams params,String uploadHost) {
        //设置超时时间
        http.configTimeout(20000);
        //设置编码格式
        http.configResponseTextCharset("UTF-8");
        http.configRequestThreadPoolSize(10);
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Gson json=new Gson();
                TaskBean bean=json.fromJson(arg0.result, TaskBean.class);
                ToastUtil.shortToast(getApplicationContext(),bean.getMessage());
                // 服务器确认删除后才告诉评论列表
                if (bean.getCode() == 200) {
                    setResult(RESULT_OK);
                }
                // Finishes even on a non-200 code. In that case no result was set, so the caller
                // sees the default cancelled result.
                finish();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                LogTools.i("+++", arg1);
                Toast.makeText(DeleteContentActivity.this,arg1,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
