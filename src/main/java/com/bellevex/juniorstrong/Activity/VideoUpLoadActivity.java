/*
 * Uploads a video file for a task. The file path, task id, default title and optional match id
 * come from the launching intent. The user must type a video name before upLoad builds a multipart
 * POST, adding optional fields according to intent flags. A non-cancelable progress dialog tracks
 * the upload percentage, and the callback in uploadMethod closes the screen with RESULT_OK once
 * the server replies.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.MyViews.DialogMask;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.TaskBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.io.File;

/**
 * 上传视频的页面
 */
public class VideoUpLoadActivity extends BaseActivity {

    EditText mNameVideoEt;
    EditText mDetailVideoEt;
    Button mUploadVideoBtn;
    TextView mTitleTv;
    ProgressBar mUploadVideoPb;
    private ProgressDialog pd;
    LinearLayout mBack;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private DialogMask dialog = new DialogMask();

    String taskid;
    String title;

    String filePath = "";
    String path = "";
    String matchid = "";
    /**
     * Set to the chosen file's length in bytes; the progress display uses the callback's own byte
     * counts instead.
     */
    long blockSize = 0;

    HttpUtils http = new HttpUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoupload_upload);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras() must be non-null. matchid defaults to "", so upLoad can compare it without a
        // null test.
        taskid = bundle.getString("taskid");
        title = bundle.getString("title");
        path = bundle.getString("path");
        matchid = bundle.getString("matchid", "");
        initView();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title_text);
        mTitleTv.setText("上传视频");
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mNameVideoEt = (EditText) findViewById(R.id.name_video_et);
        mDetailVideoEt = (EditText) findViewById(R.id.details_video_et);
        mUploadVideoBtn = (Button) findViewById(R.id.upload_video_btn);
        mUploadVideoPb = (ProgressBar) findViewById(R.id.upload_video_pb);
        mUploadVideoBtn.setOnClickListener(this);

        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Neither the back key nor an outside touch closes the dialog; only the failure and
        // success callbacks dismiss it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setTitle("上传中");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_video_btn:
                // Only an exactly empty name is rejected, so a name made of spaces is accepted.
                // The typed name replaces the title passed in the intent.
                if (!(mNameVideoEt.getText().toString()).equals("") && mNameVideoEt.getText().toString() != null) {
                    title = mNameVideoEt.getText().toString();
                    upLoad(path);
                } else {
                    Toast.makeText(this, "请输入视频名称", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void upLoad(String path) {

        RequestParams params = new RequestParams();
        // The token has a fixed suffix appended and is MD5-hashed before sending.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
        params.addBodyParameter("taskid", taskid);
        params.addBodyParameter("title", title);
        params.addBodyParameter("detail", mDetailVideoEt.getText().toString());
        // sch_id is sent only when the caller set isCampus, cid only when it set isFromCom, and
        // matchid only when the intent supplied a non-empty value.
        if (getIntent().getBooleanExtra("isCampus", false)) {
            params.addBodyParameter("sch_id", getIntent().getStringExtra("school"));
        }
        if (getIntent().getBooleanExtra("isFromCom", false)) {
            params.addBodyParameter("cid", getIntent().getStringExtra("cid"));
        }
        if (!matchid.equals("")) {
            params.addBodyParameter("matchid", matchid);
        }
        LogTools.i("filePath", filePath);
        // Adding a File parameter makes xUtils send the body as multipart with the video attached.
        params.addBodyParameter("video", new File(path));
        File file = new File(path);
        try {
            // Both branches record the length and show the dialog on a 0–100 scale, so progress
            // appears as a percentage.
            if (file.isDirectory()) {
                blockSize = file.length();
                pd.setMax(100);
                pd.show();
            } else {
                blockSize = file.length();
                pd.setMax(100);
                pd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTools.e("获取文件大小", "获取失败!");
        }
        uploadMethod(params, "https://www.app-server.example/index.php/port/task/upload_task_video");
    }

    public void uploadMethod(RequestParams params, String uploadHost) {
        // Allows 30 seconds here, longer than the VIP request's 20, since this request carries the
        // video file.
        http.configTimeout(30000);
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
                        if (isUploading) {
                            // Converts bytes sent to a percent: 25 of 200 bytes gives 12.5, which
                            // is truncated to 12. Calls where isUploading is false are ignored.
                            pd.setProgress((int) ((double) current / total * 100.0));
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        LogTools.i("+++", message);
                        pd.dismiss();
                        Toast.makeText(VideoUpLoadActivity.this, message, Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Gson json = new Gson();
                        TaskBean bean = json.fromJson(responseInfo.result, TaskBean.class);
                        Toast.makeText(VideoUpLoadActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        LogTools.i("++++", bean.getMessage());
                        pd.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }

                }
        );
    }


}
