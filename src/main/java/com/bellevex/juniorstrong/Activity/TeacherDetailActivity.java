/*
 * Shows a coach's task video with its name and details. onCreate reads a task id and title from
 * the launching intent, appends the id to a query URL and starts a background GET. On a reply
 * whose code is 200, the callback copies the video URL, task name and detail text into the shared
 * TaskInfo object and posts message 200 to the handler. The handler then binds every view from
 * that object, so nothing on screen is wired until that message arrives. The play button loads the
 * video and attaches a controller only when pressed, and the completion listener shows the button
 * again when playback ends.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.bean.TaskBean;
import com.bellevex.juniorstrong.bean.TaskInfo;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Map;

// 教练视频讲解界面
public class TeacherDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

	TextView mTitleTv;
	TextView mNameTv;
	LinearLayout mBack;
	TextView mDetailTv;
	VideoView mVideoView;
	private Button btnPlay;
	Button mCompleteBtn;
	String url;
	/**
	 * The query string ends in "taskid=", so the task id is appended with no separator.
	 */
	String path = "https://www.rankapp.example/index.php/port/task/task_list_play?taskid=";
	String title;
	/**
	 * Filled by the network callback, then read by initView and by the play button, so those two
	 * run only after a successful reply.
	 */
	TaskInfo taskInfo = TaskInfo.sharedTaskInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_details);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String taskid = bundle.getString("taskid");
		title = bundle.getString("title");
		LogTools.i("", taskid);
        // For example, task id "12" makes the request end in "taskid=12".
        url = path+taskid;
        LogTools.i("", url);
		// Returns at once: the views are set up later by the handler, not here.
		getDataFromNet(url);

	}


	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views. Only what 200 leads to initView; any other
	 * code is ignored.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 200:
                initView();
                break;

            default:
                break;
            }
        }
    };

	/**
	 * Must run after taskInfo is filled, since it copies the name and detail text from it; the
	 * handler calls it only after a 200 reply.
	 */
	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.ll_title_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTv = (TextView) findViewById(R.id.tv_title_text);
		mTitleTv.setText(title);
		btnPlay = (Button) findViewById(R.id.btn_video_play);
		mVideoView = (VideoView) findViewById(R.id.vv_task_video);
		FrameLayout layout = (FrameLayout) findViewById(R.id.rl_video);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new controller is built on each click from the controller view in the layout
				// and anchored to the video; hiding the play button keeps it out of the way until
				// onCompletion brings it back.
				mVideoView.setVideoPath(taskInfo.getVurl());
                MediaController lp = (MediaController)findViewById(R.id.mc_video_play);
                MediaController mc = new MediaController(TeacherDetailActivity.this, true, lp);
                mc.setAnchorView(mVideoView);
                mVideoView.setMediaController(mc);
                btnPlay.setVisibility(View.GONE);
                mVideoView.requestFocus();
                mc.hide();
			}
		});
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            	mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });
		mNameTv = (TextView) findViewById(R.id.tv_task_name);
		mNameTv.setText(taskInfo.getTaskname());
		mDetailTv = (TextView) findViewById(R.id.tv_task_details);
		mDetailTv.setText(taskInfo.getTaskdetail());
		mCompleteBtn = (Button) findViewById(R.id.btn_task_complete);
        // The complete button is hidden on this screen.
        mCompleteBtn.setVisibility(View.GONE);
	}

    // get 获取数据
    public TaskInfo getDataFromNet(final String url) {
        // The thread only configures and calls HttpUtils.send, and the method returns taskInfo
        // before any reply. The returned object therefore still holds whatever values it had
        // before this request.
        new Thread() {
            @Override
            public void run() {
                // 联网请求，获取数据
                HttpUtils http = new HttpUtils();
                // Timeout is 20000 ms, that is 20 seconds.
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                http.configResponseTextCharset("UTF-8");

                http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                    // No message is posted on failure, so for this request initView never runs and
                    // the views stay unbound.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 使用gson解析JSON
                        Gson json = new Gson();
                        TaskBean taskBean = json.fromJson(
                                responseInfo.result, TaskBean.class);

                        // 判断是否成功
                        if (taskBean.getCode() == 200) {
                            // The reply's data is read as a string map, and the keys vurl,
                            // taskname and taskdetail fill the shared TaskInfo.
                            Map<String,String> map = (Map<String,String>) taskBean.getData();
                            taskInfo.setVurl(map.get("vurl"));
                            taskInfo.setTaskname(map.get("taskname"));
                            taskInfo.setTaskdetail(map.get("taskdetail"));
                            Message msg = new Message();
                            msg.what = 200;
                            handler.sendMessage(msg);
                        }
                    }
                });
            }

        }.start();
        return taskInfo;
    }

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		btnPlay.setVisibility(View.VISIBLE);
	}
}
