/*
 * Lets the user record or pick a video for a task and sends the path on to the upload screen.
 * Recording starts as soon as the screen opens. If the "isCameraPrompt" preference is unset or
 * true, a help screen comes first; otherwise MediaRecorderActivity is opened under request code
 * 33. That activity returns the file path as "VIDEO_PATH", which is put into the path field and
 * passed straight to doNextStep. VideoListActivity can supply a path and thumbnail instead. A
 * RESULT_OK from VideoUpLoadActivity adds the task id to the finished list and closes the screen.
 */
package com.bellevex.juniorstrong.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.bellevex.juniorstrong.bean.UserInfo;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import java.io.File;
import java.util.List;

public class VideoUpLoadRecordActivity2 extends BaseActivity{
    LinearLayout mBack;
    TextView mTitleTv;
    Button mRecordBtn;
    Button mChoiceBtn;
    Button mNextBtn;
    EditText mPathVideoEt;
    ImageView mDisplayVideoImg;
    /**
     * Code 33 differs from 0, 2 and 599, so onActivityResult can tell the recorder's answer apart
     * from the help, chooser and upload results.
     */
    private final int VITAMIO_RECORD_REQ_CODE = 33;
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    String title;
    String filePath = "";
    String path = "";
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
        
        startRecordVideo();


    }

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
            // Runs the same help-or-recorder choice as onCreate, so the user can record again
            // after a cancel.
            case R.id.record_video_btn:{
               // 点击录制按钮，开启录制
            	startRecordVideo();
                break;
            }

            case R.id.choice_video_btn:{
                //从已有视频列表选择视频
                Intent intentChoice = new Intent(VideoUpLoadRecordActivity2.this,VideoListActivity.class);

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
            case R.id.next_video_btn:{
                //判断填写的路径不为空时，将路径值传递给下一个上传界面
            	doNextStep();
                break;
            }

            default:break;
        }
    }

   
	/**
	 * Shared by the Next button and a successful recording. It reads the text field, not filePath,
	 * so a hand-edited path is what gets sent. An empty field only shows a toast.
	 */
	private void doNextStep()
	{
		path = mPathVideoEt.getText().toString();
		if(path.equals("") || path == null){
		    Toast.makeText(this,"请输入视频路径",Toast.LENGTH_SHORT).show();
		}
		else{
			// 视频路径输入完毕，则进入下一上传界面
		    Intent upLoadIntent = new Intent(VideoUpLoadRecordActivity2.this, VideoUpLoadActivity.class);
		    upLoadIntent.putExtra("taskid", taskid);
		    upLoadIntent.putExtra("title",title);
		    upLoadIntent.putExtra("path",path);
		    // Request code 599 is matched in onActivityResult to mark the task finished.
		    startActivityForResult(upLoadIntent,599);

		}
	}



    /**
     * A missing preference key reads as true, so the help screen opens under request code 0. Once
     * the flag is false, the recorder opens directly under code 33.
     */
    private void startRecordVideo()
    {
    	Boolean isCameraPrompt = getSharedPreferences("fristrun", Context.MODE_PRIVATE).getBoolean("isCameraPrompt", true);
        if(isCameraPrompt){
            Intent intent = new Intent();
            intent.setClass(this, HelpCameraActivity.class);
            startActivityForResult(intent , 0);
        }
        else{
            Intent intent = new Intent(this, MediaRecorderActivity.class);
            startActivityForResult(intent, VITAMIO_RECORD_REQ_CODE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == VITAMIO_RECORD_REQ_CODE){
            if (resultCode == RESULT_OK){//录制完成
            	// On success the recorder's path goes into the field, and doNextStep opens the
            	// upload screen at once unless that path is empty.
            	filePath = data.getStringExtra("VIDEO_PATH");
            	mPathVideoEt.setText(filePath);
            	doNextStep();
            } else if (resultCode == RESULT_CANCELED){//录制取消
                Toast.makeText(this,"您取消了视频录制",Toast.LENGTH_SHORT).show();
            } else{//录制失败
                Toast.makeText(this,"视频录制失败",Toast.LENGTH_SHORT).show();
            }
        	// A cancelled or failed recording closes this screen; after a successful one it stays
        	// until the upload screen answers.
        	if (resultCode != RESULT_OK) finish();

        }
        else if(requestCode == 2 && resultCode == 2){
            // The list screen must set result code 2 and put the path under "choicePath" and the
            // thumbnail under "bitmap".
            Bundle bundle = data.getExtras();
            filePath = bundle.getString("choicePath");
            Bitmap bitmap = (Bitmap)bundle.get("bitmap");
            mDisplayVideoImg.setImageBitmap(bitmap);
            mPathVideoEt.setText(filePath);
        }
        // The finished-task list is fetched, appended to and stored back; taskid is added even if
        // it is already present.
        if(requestCode == 599 && resultCode == RESULT_OK){
            List<String> temp = userInfo.getTaskOKList();
            temp.add(taskid);
            userInfo.setTaskOKList(temp);
            finish();
        }
    }

    /**
     * Requests CAMERA and READ_EXTERNAL_STORAGE together when either is missing. With both
     * granted, it opens the system capture app under code 1 rather than the help screen or
     * MediaRecorderActivity.
     */
    private void judgeGetAllPermission(){
        if((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                ||(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)){
            //没有授予权限
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},REQUESTCODE_OF_CAMERA_PERMISION);
        }
        else{
            // choss the usual install video dialog
            Intent intentRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intentRecord.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);  //using the max Quality to video
            startActivityForResult(intentRecord,REQUESTCODE_OF_CAMERA_PERMISION);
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
