/*
 * Shows one task's details and video, and lets the user start, finish or browse the task. onCreate
 * reads taskid and title from the launching intent and starts two requests: a plain thread fetches
 * the task details into the shared TaskInfo singleton, and a runnable on a HandlerThread asks
 * whether someone has already completed the task. Both callbacks report to the main-thread
 * handler. Message 200 runs initView, which binds the texts and the play and complete buttons, and
 * HAVE_SOMEBODY_DID reveals a button to other users' videos. Until message 200 arrives, view
 * fields such as btnPlay stay null.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.bellevex.juniorstrong.bean.StandardISMBean;
import com.bellevex.juniorstrong.bean.TaskBean;
import com.bellevex.juniorstrong.bean.TaskInfo;
import com.bellevex.juniorstrong.bean.UserInfo;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    LinearLayout mBack;
    TextView mNameTv;
    TextView mDetailTv;
    Button mCompleteBtn;
    TextView mTitleTv;
    String taskid;
    String title;
    VideoView mVideoView;
    private Button btnPlay;
    private Button btnToSee;
    private Handler myHandler;
    private static final int VIDEO_CAPTURE = 0;
    /**
     * Shared singleton; getDataFromNet writes its fields and initView and the click listeners read
     * them.
     */
    TaskInfo taskInfo = TaskInfo.sharedTaskInfo();
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    /**
     * Static flag that the free-screen button sets just before switching to MainActivity; this
     * class only ever sets it to true.
     */
    public static boolean needStartFreeScreen=false;

    String filePath;
    String url;
    /**
     * Sent when the completion check returns code 200; it differs from the value 200 used for
     * "details loaded", so handleMessage can tell the two results apart.
     */
    private final int HAVE_SOMEBODY_DID=66;
    /**
     * The task id is appended directly as the query value, so taskid "7" gives a URL ending in
     * "?taskid=7".
     */
    String path = "https://api.example/index.php/port/task/task_list_play?taskid=";

    /**
     * Becomes true at the end of initView, so onResume calls myResume only once the views exist.
     */
    private boolean initTag = false;
    /**
     * Default value that getUtid overwrites with the "utid" field of its response.
     */
    private String utid = "12";
    private HandlerThread handlerThread;
    private Runnable runnable1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Vitamio check fails, onCreate returns before the layout, the requests and the
        // handler thread are set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.activity_task_details);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras holding "taskid" and "title"; getExtras is
        // dereferenced without a check.
        taskid =  bundle.getString("taskid");
        title = bundle.getString("title");
        LogTools.i("", taskid);
        url = path + taskid;
        LogTools.i("", url);
        getDataFromNet(url);
        (findViewById(R.id.freeScreenBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needStartFreeScreen=true;
                Intent intent=new Intent(TaskDetailActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // A dedicated looper thread runs the completion check off the main thread; onDestroy quits
        // it.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        getIfHaveDown();
    }

    /**
     * Posts a runnable that sends a GET with the task id and, only on response code 200, sends
     * HAVE_SOMEBODY_DID; other codes, network failure and malformed JSON all leave the "to see"
     * button hidden.
     */
    private void getIfHaveDown() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                // A cache expiry of zero makes each check ask the server instead of reusing an
                // earlier reply.
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET,
                        "https://api.example/index.php/port/task_list",
                        makeParams2(),
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                try {
                                    JSONObject js = new JSONObject(arg0.result);
                                    int code = js.getInt("code");
                                    if (code == 200) {//有人已完成此任务
                                        // The button change goes through the main-thread handler,
                                        // so all view work stays in handleMessage.
                                        handler.sendEmptyMessage(HAVE_SOMEBODY_DID);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
        };
        myHandler.post(runnable1);
    }

    private RequestParams makeParams2() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("taskid", this.taskid);
        return params;
    }

    //初始化它的各个控件
    private void initView(){
        mBack = (LinearLayout)findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView)findViewById(R.id.tv_title_text);
        mTitleTv.setText(title);
        btnPlay = (Button) findViewById(R.id.btn_video_play);
        mVideoView = (VideoView) findViewById(R.id.vv_task_video);
        FrameLayout fl = (FrameLayout) findViewById(R.id.rl_video);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // vurl is read at click time, so the current value in the shared TaskInfo is used
                // on every tap.
                mVideoView.setVideoPath(taskInfo.getVurl());
                MediaController playControls = (MediaController) findViewById(R.id.mc_video_play);
                // Builds a controller around the layout's own controller view, anchors it to the
                // video view and hides it at first.
                MediaController mc = new MediaController(TaskDetailActivity.this, true, playControls);
                mc.setAnchorView(mVideoView);
                mVideoView.setMediaController(mc);
                // The play button is hidden here, and onCompletion shows it again so the video can
                // be replayed.
                btnPlay.setVisibility(View.GONE);
                mVideoView.requestFocus();
                mc.hide();
            }
        });

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Sets normal speed each time the player is prepared, including after a replay.
                mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });

        mNameTv = (TextView)findViewById(R.id.tv_task_name);
        mNameTv.setText(taskInfo.getTaskname());
        mDetailTv = (TextView)findViewById(R.id.tv_task_details);
        mDetailTv.setText(taskInfo.getTaskdetail());
        mCompleteBtn = (Button)findViewById(R.id.btn_task_complete);
        mCompleteBtn.setVisibility(View.VISIBLE);
        mCompleteBtn.setTextColor(Color.WHITE);

        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes. A logged-in user whose vip value is not "0" goes to
                // the recording screen with the task id. A logged-in user with vip "0" gets a
                // toast and VIPActivity. A user who is not logged in gets a toast and the login
                // screen.
                if(userInfo.isLogin()) {
                    // equals is called on getVip, so a logged-in user must have a non-null vip
                    // value.
                    if (!userInfo.getVip().equals("0")) {
                        Intent intent = new Intent(TaskDetailActivity.this, VideoUpLoadRecordActivity2.class);
                        intent.putExtra("taskid", taskid);
                        intent.putExtra("title", "少年强");
                        startActivity(intent);
                    } else {
                        ToastUtil.shortToast(getApplicationContext(), "只有VIP用户才可以完成任务！");
                        Intent intent = new Intent();
                        intent.setClass(TaskDetailActivity.this, VIPActivity.class);
                        startActivity(intent);
                    }
                }else{
                    ToastUtil.shortToast(getApplicationContext(), "请先登录！");
                    Intent intent = new Intent();
                    intent.setClass(TaskDetailActivity.this, ActivityLogin.class);
                    startActivity(intent);
                }
            }
        });
        initTag = true;
        myResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips myResume until the first initView, so a resume before the details arrive does not
        // touch unbound views.
        if (initTag)
            myResume();
    }

    private void myResume() {
    }

    @Override
    protected void onDestroy() {
        if (handlerThread != null)// 未检查到Vitamio库时onCreate提前返回
            handlerThread.quit();
        super.onDestroy();
    }

    //通过网络请求来获取这个任务的相关内容的方法
    public TaskInfo getDataFromNet(String url){
        new Thread() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET,
                        url,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(final ResponseInfo<String> arg0) {
                                //获取json数据
                                Gson json = new Gson();
                                TaskBean taskBean =json.fromJson(arg0.result,TaskBean.class);
                                // Only code 200 fills taskInfo and sends the message; any other
                                // code or a failure sends nothing, so initView never runs.
                                if(taskBean.getCode()==200){
                                    // The data object is used as a string map with the keys vurl,
                                    // taskname, taskdetail and done.
                                    Map<String,String> map=(Map<String,String>) taskBean.getData();
                                    taskInfo.setVurl(map.get("vurl"));
                                    taskInfo.setTaskname(map.get("taskname"));
                                    taskInfo.setTaskdetail(map.get("taskdetail"));
                                    taskInfo.setDone(map.get("done"));

                                    // what = 200 routes to initView in handleMessage.
                                    Message msg = new Message();
                                    msg.what= 200;
                                    handler.sendMessage(msg);
                                }
                            }
                            @Override
                            public void onFailure(HttpException arg0, String arg1) {

                            }
                        });
            }
        }.start();
        return taskInfo;
    }

    /**
     * Sends the task id and a hashed token, then stores the response's data.utid in utid.
     */
    private void getUtid(){
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET,
                "https://api.example/index.php/port/task/taskOkid",
                makeParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Gson json = new Gson();
                        StandardISMBean bean = json.fromJson(arg0.result,StandardISMBean.class);
                        utid = (String)bean.getData().get("utid");
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("taskid", this.taskid);
        // The token is the MD5 of the user's token joined with a fixed suffix.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
        return params;
    }

    /**
     * Created with no looper argument while the activity is constructed, so it runs on the main
     * thread and dispatches the two result codes.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HAVE_SOMEBODY_DID:
                    // The listener passes the task id and the name from TaskInfo to the video list
                    // screen.
                    btnToSee = (Button)findViewById(R.id.btn_task_tosee);
                    btnToSee.setVisibility(View.VISIBLE);
                    btnToSee.setTextColor(Color.WHITE);
                    btnToSee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this, VideoListInTaskActivity.class);
                            intent.putExtra("TASK_ID", taskid);
                            intent.putExtra("TASK_NAME", taskInfo.getTaskname());
                            startActivity(intent);
                        }
                    });
                    break;
                case 200:
                    initView();
                    break;
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Makes the play button visible again; a new tap sets the path again and builds a new
        // controller.
        btnPlay.setVisibility(View.VISIBLE);
    }
}
