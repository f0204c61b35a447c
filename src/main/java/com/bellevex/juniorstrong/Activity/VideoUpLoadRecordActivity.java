/*
 * Collects a video for a task and hands its path to the upload screen. The record button checks
 * camera and storage permissions, shows a help screen while the "isCameraPrompt" preference is
 * still true, then opens the system video-capture app. The content URI it returns is resolved to a
 * file path and a small thumbnail. As an alternative, VideoListActivity returns a chosen path and
 * bitmap. Whatever the path field holds when Next is pressed goes to VideoUpLoadActivity, and only
 * its RESULT_OK marks the task finished and closes this screen. Request code 1 is shared by the
 * permission request and the capture activity.
 */
package com.bellevex.juniorstrong.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.io.File;
import java.util.List;

public class VideoUpLoadRecordActivity extends BaseActivity{
    LinearLayout mBack;
    TextView mTitleTv;
    Button mRecordBtn;
    Button mChoiceBtn;
    Button mNextBtn;
    EditText mPathVideoEt;
    ImageView mDisplayVideoImg;
    /**
     * Shared user state holding the list of finished task ids; it is changed only after the upload
     * screen answers RESULT_OK.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    String title;
    /**
     * An empty string means no video has been recorded or chosen yet; the thumbnail click tests
     * for it with equals(""), so the field must not be null.
     */
    String filePath = "";
    String path = "";
    /**
     * taskid and title arrive as intent extras and are passed unchanged to the upload screen.
     */
    String taskid;
    String choicePath = "";
    HttpUtils http = new HttpUtils();

    // 权限申请请求码
    private static final int REQUESTCODE_OF_CAMERA_PERMISION = 1;
    // 读数据权限申请请求码
    private static final int REQUESTCODE_OF_READ_EXTERNAL_STORAGE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoupload_record);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        taskid = bundle.getString("taskid");
        title = bundle.getString("title");

        initView();


    }

    /**
     * The back arrow finishes without setting a result. The four clickable views pass this
     * activity as their listener, so clicks on them land in onClick below.
     */
    private void initView(){
        mTitleTv = (TextView)findViewById(R.id.tv_title_text);
        mTitleTv.setText("录制视频");
        mBack=(LinearLayout)findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mPathVideoEt = (EditText)findViewById(R.id.path_video_et);
        mRecordBtn = (Button)findViewById(R.id.record_video_btn);
        mChoiceBtn = (Button)findViewById(R.id.choice_video_btn);
        mNextBtn = (Button)findViewById(R.id.next_video_btn);
        mDisplayVideoImg = (ImageView)findViewById(R.id.display_video_img);

        mNextBtn.setOnClickListener(this);
        mRecordBtn.setOnClickListener(this);
        mChoiceBtn.setOnClickListener(this);
        mDisplayVideoImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            // Recording goes through the permission check first; the capture app itself is started
            // from judgeGetAllPermission, onRequestPermissionsResult or the help-screen return.
            case R.id.record_video_btn:{
               // 点击录制按钮，开启录制

                judgeGetAllPermission();
                break;
            }

            case R.id.choice_video_btn:{
                //从已有视频列表选择视频
                Intent intentChoice = new Intent(VideoUpLoadRecordActivity.this,VideoListActivity.class);

                // Request code 2 is matched in onActivityResult only together with result code 2,
                // which the list screen must set.
                startActivityForResult(intentChoice,2);
                break;
            }
            case R.id.display_video_img:{
                if(!filePath.equals("")){
                    Intent intentDisplay = new Intent(Intent.ACTION_VIEW);
                    intentDisplay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentDisplay.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
                    startActivity(intentDisplay);
                }
                break;
            }
            // The path is read from the text field, so it may be typed by hand or filled in after
            // recording or choosing.
            case R.id.next_video_btn:{
                //判断填写的路径不为空时，将路径值传递给下一个上传界面
                path = mPathVideoEt.getText().toString();
                if(path.equals("") || path == null){
                    Toast.makeText(this,"请输入视频路径",Toast.LENGTH_SHORT).show();
                }
                else{
                    // 视频路径输入完毕，则进入下一上传界面
                    Intent upLoadIntent = new Intent(VideoUpLoadRecordActivity.this, VideoUpLoadActivity.class);
                    upLoadIntent.putExtra("taskid", taskid);
                    upLoadIntent.putExtra("title",title);
                    upLoadIntent.putExtra("path",path);
                    // Request code 599 lets onActivityResult tell the upload screen's answer apart
                    // from the capture and chooser results.
                    startActivityForResult(upLoadIntent,599);

                }

                break;
            }


            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // 系统录制界面返回结果
        if(requestCode == REQUESTCODE_OF_CAMERA_PERMISION){
            if(resultCode == RESULT_OK){
                //保存视频的路径和获取缩略图
                if(data != null){
                    Uri uri = data.getData();
                    if(uri == null){
                        return ;
                    }
                    Toast.makeText(this,"视频保存在:\n" + data.getData(),Toast.LENGTH_SHORT).show();
                    // The capture app returns a content URI. Querying it yields the _ID column,
                    // which the thumbnail lookup needs, and the DATA column, which holds the file
                    // path shown in the field.
                    Cursor c = getContentResolver().query(uri,null,null,null,null);
                    // On a fresh cursor, moveToNext moves to the first row. If the query finds no
                    // rows, the path and thumbnail stay unchanged.
                    if(c != null && c.moveToNext()){
                        int id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
                        filePath = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                        mPathVideoEt.setText(filePath);

                        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        mDisplayVideoImg.setImageBitmap(bitmap);
                        c.close();
                    }
                }
            }
            else if(resultCode == RESULT_CANCELED){
                Toast.makeText(this,"您取消了视频录制",Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(this,"视频录制失败",Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == 2 && resultCode == 2){
            // The chooser returns the path under "choicePath" and a ready thumbnail under
            // "bitmap", so no media query is needed here.
            Bundle bundle = data.getExtras();
            filePath = bundle.getString("choicePath");
            Bitmap bitmap = (Bitmap)bundle.get("bitmap");
            mDisplayVideoImg.setImageBitmap(bitmap);
            LogTools.i("++++++++++", filePath);
            mPathVideoEt.setText(filePath);
        }
        // Code 0 comes back from the help screen. Capture starts whatever result code the help
        // screen set, so leaving it with back still opens the camera.
        if(requestCode == 0) {
            // choss the usual install video dialog
            Intent intentRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // EXTRA_VIDEO_QUALITY 1 requests the high-quality setting; 0 would request low
            // quality.
            intentRecord.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);  //using the max Quality to video
            startActivityForResult(intentRecord,REQUESTCODE_OF_CAMERA_PERMISION);
        }
        // The list is fetched, appended to and stored back. taskid is added without a check for an
        // existing entry, so two successful uploads of one task add it twice.
        if(requestCode == 599 && resultCode == RESULT_OK){
            List<String> temp = userInfo.getTaskOKList();
            temp.add(taskid);
            userInfo.setTaskOKList(temp);
            finish();
        }
    }

    /**
     * Both CAMERA and READ_EXTERNAL_STORAGE are required. If either is missing, both are requested
     * and the answer arrives in onRequestPermissionsResult under code 1. If both are held, the
     * "isCameraPrompt" flag defaults to true, so the help screen appears until something stores
     * false; nothing in this class writes it.
     */
    private void judgeGetAllPermission(){
        if((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)){
            //没有授予权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},REQUESTCODE_OF_CAMERA_PERMISION);
        }
        else{
            //if already have permission, then judge whether Help is needed
            Boolean isCameraPrompt = getSharedPreferences("fristrun", Context.MODE_PRIVATE).getBoolean("isCameraPrompt", true);
            if(isCameraPrompt){
                Intent intent = new Intent();
                intent.setClass(this, HelpCameraActivity.class);
                startActivityForResult(intent , 0);
            }
            else{
                // choss the usual install video dialog
                Intent intentRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intentRecord.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);  //using the max Quality to video
                startActivityForResult(intentRecord,REQUESTCODE_OF_CAMERA_PERMISION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults){
        boolean getAllPer = true;
        switch (requestCode){
            case REQUESTCODE_OF_CAMERA_PERMISION :{
                if(grantResults.length > 0){
                    for(int i = 0; i < grantResults.length; i++){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            //没有授权
                            getAllPer = false;
                            break;
                        }
                    }
                    if(getAllPer){//所有权限都授予了
                        // choss the usual install video dialog
                        Intent intentRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intentRecord.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);  //using the max Quality to video
                        startActivityForResult(intentRecord,REQUESTCODE_OF_CAMERA_PERMISION);
                    }
                    else{
                        //如果没有授予该权限，就去提示用户开启
                        Toast.makeText(this,"请授予权限以完成录制",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
