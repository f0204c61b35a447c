/*
 * Asks for a video name before recording. A non-empty name is sent as "title", together with the
 * incoming "taskid", to VideoUpLoadRecordActivity. That screen is opened with startActivity, so
 * this one stays underneath and shows again when it closes.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.UserInfo;

public class VideoUpLoadTitleActivity extends BaseActivity{
    LinearLayout mBack;
    TextView mTitleTv;
    EditText mNameVideoEt;
    Button mNextBtn;
    /**
     * Holds the incoming title, shown in the header, until Next replaces it with the typed name.
     */
    String title;
    String taskid;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoupload_title);
        Intent intent = getIntent();
        taskid = intent.getExtras().getString("taskid");
        title = intent.getExtras().getString("title");
        initView();
    }

    private void initView(){
        mTitleTv = (TextView)findViewById(R.id.tv_title_text);
        mTitleTv.setText(title);
        mBack=(LinearLayout)findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mNameVideoEt = (EditText)findViewById(R.id.name_video_et);
        mNextBtn = (Button)findViewById(R.id.next_video_btn);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            // Only an exactly empty string is refused, so a name made only of spaces is accepted.
            case R.id.next_video_btn:{
                //判断是否输入标题，如果未填写，则提示填写，如果填写则会转跳到下一个录制界面
                if(mNameVideoEt.getText().toString().equals("") || mNameVideoEt.getText().toString() == null){
                   Toast.makeText(this,"请输入视频名称",Toast.LENGTH_SHORT).show();
                }
                else{
                    //视频名称输入完毕，则进入下一录制界面
                    title = mNameVideoEt.getText().toString();
                    Intent intent = new Intent(this, VideoUpLoadRecordActivity.class);
                    intent.putExtra("taskid", taskid);
                    intent.putExtra("title",title);
                    startActivity(intent);
                }
                break;
            }
            default:break;
        }
    }
}
