/*
 * Shows a confirm-delete dialog for one video and reports the outcome to the screen that opened
 * it. onCreate reads the item id and list position from the launching Intent, and initView routes
 * three views to onClick. The delete view calls deleteVideo, which posts the id with a hashed
 * session token built by makeParams. A reply with code 200 returns RESULT_OK carrying the same
 * position so the caller can update that row. Cancel and the outer layout return RESULT_CANCELED,
 * and any successful HTTP reply finishes the screen whatever its code.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class DeleteVideoActivity extends BaseActivity{

    private Intent intent;

    private RelativeLayout click2Back;
    private TextView tvDel;
    private TextView tvCancel;
    private String uid;

    private int position;
    //登录信息
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_video);
        intent=getIntent();
        // The id arrives under the extra key "taskid" but is sent to the server as "uid" in
        // makeParams; a missing extra leaves it null.
        uid = intent.getStringExtra("taskid");
        // Position is not used here except to be echoed back in the result Intent; it defaults to
        // 0 when absent.
        position = intent.getIntExtra("Position",0);
        initView();
    }


    public void initView(){
        click2Back = (RelativeLayout) findViewById(R.id.ll_delete_dialog);
        tvDel = (TextView) findViewById(R.id.tv_delete_del);
        tvCancel = (TextView) findViewById(R.id.tv_delete_cancel);

        // Passing this works because BaseActivity plays the click-listener role; onClick below
        // dispatches on the view id.
        click2Back.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, then the id switch decides what this screen does.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_delete_del: //删除视频

                deleteVideo();

                break;

            case R.id.tv_delete_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;

            // Tapping the outer layout around the dialog content dismisses the screen the same way
            // as the cancel button.
            case R.id.ll_delete_dialog:
                this.setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }


    //删除视频
    public void deleteVideo(){
        HttpUtils utils = new HttpUtils();
        utils.configTimeout(30*1000);
        utils.configResponseTextCharset("UTF-8");
        utils.configRequestThreadPoolSize(10);

        // The request is asynchronous, so the activity stays open until a callback finishes it.
        utils.send(HttpRequest.HttpMethod.POST,
                "https://www.app-server.example/index.php/port/deletevideoo/deldir",
               makeParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogTools.i("=====", responseInfo.result);
                        Gson json = new Gson();
                        TaskBean bean= json.fromJson(responseInfo.result,TaskBean.class);
                        // Only code 200 counts as deleted; any other code shows the server's
                        // message as a toast.
                        if (bean.getCode() == 200) {
                            Intent intent = new Intent();
                            intent.putExtra("Position",position);
                            DeleteVideoActivity.this.setResult(RESULT_OK,intent);
                        } else {
                            ToastUtil.shortToast(DeleteVideoActivity.this, bean.getMessage());
                        }
                        // Without a setResult call on the non-200 path, the caller receives
                        // Android's default RESULT_CANCELED.
                        DeleteVideoActivity.this.finish();
                    }



                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogTools.i("+++",s);
                    }

                });
    }


    //请求参数
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // Both values go in the query string even though the request method is POST.
        params.addQueryStringParameter("uid", uid);
        // The stored session token gets a fixed suffix appended and is passed through
        // MD5Utils.getMD5, so only the hashed form goes into this request.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT"));
        return params;
    }
}
