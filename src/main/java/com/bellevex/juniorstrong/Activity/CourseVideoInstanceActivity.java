/*
 * Shows one course, fetched by the id passed in the launching intent, and plays its video once the
 * course is bought. onCreate reads course_id and calls getCourseInformation. On success that
 * method stores the parsed bean in information and posts SUCCESS_GET_INFORMATION, so init fills
 * the text views and picks the unbought or bought layout from the course state. The bought layout
 * calls initView, which wires the Vitamio VideoView, its controller and the full-screen hand-off;
 * the activity itself receives the completion and seek callbacks. After a purchase returns, a
 * background HandlerThread re-fetches every two seconds until the state becomes "1". onRestart and
 * a return from login also re-fetch.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.DeviceInfoUtils;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.CourseInformationBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseVideoInstanceActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Shared user singleton that supplies the token for makeParams and the login check behind the
     * buy button.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    /**
     * handlerThread, myHandler and runnable are created only in onActivityResult after a purchase.
     * onSuccess touches myHandler only when isloading is true, and isloading is set in that same
     * block.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable;
    private String course_id = null;
    /**
     * Replaced on every successful fetch; init, initView and the click listeners always read the
     * latest bean.
     */
    private CourseInformationBean information;
    private TextView title, school_name, teacher, introduction, price;
    private ImageView video_img;// 视频截图
    private LinearLayout  back, buy;
    private RelativeLayout layout_video_img,isChecking;
    private LinearLayout layout_school;
    private Button image_video_button;

    private VideoView mVideoView;
    private String path = "";
    private Button btnPlay;

    private Context context = this;
    /**
     * Read in onPrepared and onSeekComplete to decide whether the player is stopped or started.
     */
    private boolean isPlaying = false;
    /**
     * True once a purchase has returned; it switches onSuccess into the polling branch that waits
     * for the state to change.
     */
    private boolean isloading=false;
    private long videoPosition = 0;
    private Bundle bundle = new Bundle();
    private Intent intent;

    private FrameLayout fm;
    private TextView allScreen;
    private static final int SUCCESS_GET_INFORMATION = 0;

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the activity,
     * and init runs on that thread's loop.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_GET_INFORMATION:
                    init();
                /*
				 * 把公选课的数据传进来！
				 */
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_video_instance);

        intent = getIntent();
        course_id = intent.getStringExtra("course_id");

        title = (TextView) findViewById(R.id.tv_title_text);
        buy = (LinearLayout) findViewById(R.id.video_buy_btn);
        back = (LinearLayout) findViewById(R.id.ll_title_left);

        video_img = (ImageView) findViewById(R.id.video_img);
        layout_video_img = (RelativeLayout) findViewById(R.id.layout_video_img);
        image_video_button = (Button) findViewById(R.id.image_video_play);
        isChecking=(RelativeLayout)findViewById(R.id.ischecking);

        fm = (FrameLayout) findViewById(R.id.rl_video);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no course_id nothing is requested, and the detail views keep their layout defaults.
        if (course_id != null) {
            getCourseInformation();
        }
    }

    // 查看课程信息
    private void getCourseInformation() {
        // A new HttpUtils is built for each call, including every poll. It uses a 20-second
        // timeout and a cache expiry of zero.
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET,
                "https://api.example/index.php/port/fairCourse/course_in",
                makeParams(), new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(context, "连接超时，请检查你的网络！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // getInt throws JSONException when the key is absent; the catch below
                            // absorbs it.
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONArray dataArray = jsonObject
                                        .getJSONArray("data");
                                Gson json = new Gson();
                                // Only the first element of data is parsed. An empty array makes
                                // getString(0) throw JSONException, so nothing on screen changes.
                                information= json.fromJson(
                                        dataArray.getString(0), CourseInformationBean.class);

                                // Polling decision after a purchase. State "0" re-posts runnable
                                // for another two-second wait and fetch. State "1" hides the
                                // checking overlay and does not re-post, which ends the loop.
                                if(isloading){
                                    if (information.getState().equals("0")) {
                                        myHandler.post(runnable);
                                    }
                                    else if(information.getState().equals("1")){
                                        isChecking.setVisibility(View.GONE);
                                    }
                                }

                                // Posted after the polling decision on every successful response,
                                // so the layout is rebuilt on each poll as well.
                                handler.sendEmptyMessage(SUCCESS_GET_INFORMATION);
                            } else {
                                Toast.makeText(context,
                                        jsonObject.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed; the user sees no message.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // The token parameter is the MD5 of the user's token joined with a fixed suffix, not the
        // raw token.
        params.addQueryStringParameter("token",
                MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("id", course_id);
        return params;
    }

    private void init() {
        school_name = (TextView) findViewById(R.id.video_title);
        teacher = (TextView) findViewById(R.id.video_teacher);
        introduction = (TextView) findViewById(R.id.video_information);
        price = (TextView) findViewById(R.id.video_price);
        layout_school = (LinearLayout) findViewById(R.id.layout_school);

        // The detail block is shown and filled from information on every call, whatever the state.
        layout_school.setVisibility(View.VISIBLE);
        title.setText(information.getName());
        school_name.setText(information.getSchool_id());
        teacher.setText(information.getTeacher());
        introduction.setText("简介:   " + information.getIntroduce());
        price.setText("¥" + information.getPrice());


        // State "0" shows the cover and buy button, and "1" goes to the player. Any other value
        // leaves the buy, cover and video views as they were.
        if (information.getState().equals("0")) {
            // 未购买：显示封面图和购买按钮
            buy.setVisibility(View.VISIBLE);
            fm.setVisibility(View.GONE);
            layout_video_img.setVisibility(View.VISIBLE);
            // The cover is sized to the screen width held in MainActivity's static fields, and its
            // height follows the image.
            ViewGroup.LayoutParams lp = video_img.getLayoutParams();
            lp.width = MainActivity.displayWidth;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            video_img.setLayoutParams(lp);
            video_img.setMaxWidth(MainActivity.displayWidth);
            video_img.setMaxHeight(MainActivity.displayHeight);
            ImageLoader.getInstance().displayImage(information.getPic_url(), video_img, ImageLoaderUtils.showPicOptions);
            image_video_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "先购买视频才能播放哦!", Toast.LENGTH_SHORT).show();
                }
            });
            buy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userInfo.isLogin()) {
                        Intent intent = new Intent(context,
                                BuyCoursePayActivity.class);
                        intent.putExtra("course_id", information.getId());
                        // Request code 0 matches the purchase branch in onActivityResult.
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent2 = new Intent(context,
                                ActivityLogin.class);
                        // Request code 200 makes onActivityResult re-fetch after login, so the
                        // state reflects the logged-in user.
                        startActivityForResult(intent2, 200);
                }}
            });
        } else if (information.getState().equals("1")) {
            buy.setVisibility(View.GONE);
            layout_video_img.setVisibility(View.GONE);
            initView();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only result code 111 from the pay screen starts polling; other results for request 0 do
        // nothing.
        if (requestCode == 0 && resultCode==111) {
            // 购买后轮询课程状态，直到变为已购买
            layout_video_img.setVisibility(View.GONE);
            isChecking.setVisibility(View.VISIBLE);
            isloading=true;
            // Each qualifying return starts a new HandlerThread and Handler, replacing the fields.
            handlerThread=new HandlerThread("SUBSTITUTE");
            handlerThread.start();
            myHandler=new Handler(handlerThread.getLooper());
            runnable=new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sleep runs on handlerThread's looper, not the UI thread. It spaces
                        // the polls two seconds apart.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getCourseInformation();
                }
            };
            myHandler.post(runnable);
        }
        // Any result from login triggers a re-fetch, whatever resultCode is.
        if (requestCode == 200 ) {
            getCourseInformation();
        }
    }

    private void initView() {
        fm.setVisibility(View.VISIBLE);
        path = information.getTask_url();
        btnPlay = (Button) findViewById(R.id.btn_video_play);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        // A non-null "callback" extra sets playback up at once and restores the position and play
        // state from the extras. Without it, the video waits for btnPlay.
        if (intent.getStringExtra("callback") != null) {
            mVideoView.setVideoPath(path);
            MediaController mcVideoPlay = (MediaController) findViewById(R.id.mc_video_play);
            MediaController mc = new MediaController(context, true, mcVideoPlay);
            mc.setAnchorView(mVideoView);
            mVideoView.setMediaController(mc);
            btnPlay.setVisibility(View.GONE);
            mc.hide();
            isPlaying = true;
            allScreen = (TextView) mc
                    .findViewById(R.id.mediacontroller_allscreen);
            videoPosition = intent.getLongExtra("VideoPosition", 0);
            // This overwrites the true set above. A missing IsPlaying extra yields false, so the
            // seek ends with the player stopped.
            isPlaying = intent.getBooleanExtra("IsPlaying", false);
            // Completing this seek calls onSeekComplete, which starts or stops the player
            // according to isPlaying.
            mVideoView.seekTo(videoPosition);
            // The full-screen hand-off passes the live play state, position, course id and path.
            allScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(context,
                            FullScreenVideoActivity.class);
                    intent.putExtra("IsPlaying", mVideoView.isPlaying());
                    intent.putExtra("VideoPosition",
                            mVideoView.getCurrentPosition());
                    intent.putExtra("taskid", course_id);
                    intent.putExtra("VideoPath", path);
                    intent.putExtra("isCourse", true);
                    startActivity(intent);
                    // This activity finishes after starting FullScreenVideoActivity. Coming back
                    // therefore means a fresh launch, and the "callback" branch above handles it.
                    finish();
                }
            });
        }
        // Without the "callback" extra, the path and controller are set only on tap, so nothing
        // loads until the user presses play.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.setVideoPath(path);
                MediaController mcVideoPlay = (MediaController) findViewById(R.id.mc_video_play);
                MediaController mc = new MediaController(context, true,
                        mcVideoPlay);
                mc.setAnchorView(mVideoView);
                mVideoView.setMediaController(mc);
                btnPlay.setVisibility(View.GONE);
                mc.hide();
                isPlaying = true;
                allScreen = (TextView) mc
                        .findViewById(R.id.mediacontroller_allscreen);
                allScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(context,
                                FullScreenVideoActivity.class);
                        intent.putExtra("IsPlaying", mVideoView.isPlaying());
                        intent.putExtra("VideoPosition",
                                mVideoView.getCurrentPosition());
                        intent.putExtra("taskid", course_id);
                        intent.putExtra("VideoPath", path);
                        intent.putExtra("isCourse", true);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                /**
                 * 设置视频的宽和高
                 */
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfoUtils.getScreenWidth(context) * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth());
                // The frame height keeps the video's aspect ratio at full screen width. For
                // example, a 1080-pixel-wide screen and a 1280×720 video give 1080 * 720 / 1280 =
                // 607 with integer division.
                fm.setLayoutParams(params);
                // isPlaying false, as in a restored paused state, stops the player once it is
                // prepared.
                if (!isPlaying) {
                    mediaPlayer.stop();
                } else {
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            }
        });
        mVideoView.setOnBufferingUpdateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTools.i("VideoDisplay", "onResume()");
        // A non-empty bundle restores the saved position and play state whenever the activity
        // resumes.
        if (!bundle.isEmpty()) {
            mVideoView.seekTo(bundle.getLong("CurrentPosition"));
            isPlaying = bundle.getBoolean("IsPlaying", false);
        }
    }

    public void onBufferingUpdate(MediaPlayer arg0, int percent) {

    }

    /**
     * At the end the play button reappears. Tapping it sets the path and controller again, which
     * restarts the video from the beginning.
     */
    public void onCompletion(MediaPlayer arg0) {
        btnPlay.setVisibility(View.VISIBLE);
    }

    /**
     * The player is stopped or started according to isPlaying once a seek lands, so a restored
     * position keeps the earlier play state.
     */
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (!isPlaying) {
            mediaPlayer.stop();
        }
        if (isPlaying) {
            mediaPlayer.start();
        }
    }


    @Override
    protected void onRestart() {
        // Returning to this activity re-fetches the course so that init can switch to the bought
        // layout after payment.
        super.onRestart();
        if (course_id != null) {
            getCourseInformation();
        }
    }

}
