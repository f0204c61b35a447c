/*
 * Shows one task's video with its owner's profile and a comment list, and lets the viewer like it,
 * comment or reply, send a red packet and share it. onCreate wires the list and its header, then
 * loadData sends two GET requests keyed by taskid. The first fills videoInfo, vUrlList, vUserInfo,
 * vComList and commentSize, then calls initView, or only posts REFRESH_COMMENT_LIST when
 * refreshing. The second posts the view, like and share counts to handler. Playback position and
 * playing state travel to and from FullScreenVideoActivity as intent extras, and survive
 * recreation through the saved Bundle. A comment goes through showAndSendContain, contentData and
 * contentMethod, and a successful post makes handler reload the data.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.Utils.UMShareServices;
import com.bellevex.juniorstrong.bean.SupportBean;
import com.bellevex.juniorstrong.bean.UserInfo;
import com.bellevex.juniorstrong.bean.VideoCommentBean;
import com.bellevex.juniorstrong.bean.VideoDisplayInfoBean;
import com.bellevex.juniorstrong.bean.VideoISMBean;
import com.bellevex.juniorstrong.bean.VideoUrlBean;
import com.bellevex.juniorstrong.bean.VideoUserInfoBean;
import com.umeng.socialize.UMShareAPI;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VideoView reports completion and seek completion back to this activity. The activity's own
 * onClick handles taps on the owner's name and avatar, which initView registers.
 */
public class VideoDiaplayActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, AdapterView.OnItemClickListener, View.OnClickListener, MediaPlayer.OnSeekCompleteListener {
    TextView mVideoTtileTv, mContentBtn;
    TextView mVideoCommentTv;
    ListView mVideoLv;
    List<Map<String, Object>> mData;
    private VideoView mVideoView;
    private LinearLayout mBack;
    /**
     * Static, so every instance shares it. When an EditText gains focus, its current hint is
     * stored in the view's tag and the hint is cleared. Losing focus changes nothing here;
     * HideSoftInput puts curent_hintText back instead.
     */
    private static View.OnFocusChangeListener onFocusAutoClearHintListener;
    /**
     * These are the what codes that handler switches on. Network callbacks send them so that the
     * views are updated from the handler.
     */
    private final int COMMENT_SUCCESS = 1, REFRESH_COMMENT_LIST = 2, GET_AND_SET_VIDEO_INFO = 3;
    /**
     * Request code for DeleteContentActivity. onActivityResult matches it before reloading the
     * comments.
     */
    private final int DELETE_COMMENT_REQUEST = 4;
    private LinearLayout remarkView;
    private TextView video_sendMsg;
    private View view;
    private View view_contain;
    private EditText video_ed;
    private LinearLayout mReview_contain;
    /**
     * Static so that the static setShareNumAdd1 can reach it. It holds the view from whichever
     * instance ran onCreate last.
     */
    private static TextView shareNumTv;
    /**
     * path is the first video URL and is set in initView. userId comes from the response's
     * "userid" block and opens the person page. commentSize is the count string from the first
     * comment entry.
     */
    private String path = "", userId, commentSize;
    Intent intent;
    /**
     * Holds the text typed in the reply box; contentData sends it as the "status" body field.
     */
    private String status = "";
    String taskid;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private ImageView userLogo;
    private TextView userTemp, userMsg, userName, viewNumTv, zanNumTv;
    private Button btnPlay;
    private VideoDisplayInfoBean videoInfo;
    private List<VideoUrlBean> vUrlList;
    private VideoUserInfoBean vUserInfo;
    private List<VideoCommentBean> vComList;
    private VideoCommentBean vComBean;
    private VideoUrlBean vuBean;
    MyAdapter adapter = new MyAdapter();
    /**
     * Becomes 1 once initView has run. loadData4Resume checks it so it only touches the adapter
     * and userTemp after initView has found those views.
     */
    private int tag = 0;
    private UMShareServices umShareServices;
    /**
     * The playing state to apply. onPrepared and onSeekComplete read it to decide between pausing
     * and playing.
     */
    private boolean isPlaying = false;
    /**
     * The position received from the full-screen screen through the "VideoPosition" extra.
     */
    private long videoPosition = 0;
    /**
     * Starts empty and is replaced by the Bundle passed to onSaveInstanceState. onResume only
     * seeks back when it is non-empty.
     */
    private Bundle bundle = new Bundle();

    /**
     * Captured in onPause and written out in onSaveInstanceState.
     */
    private long position;
    /**
     * The hint of the reply box. HideSoftInput restores it after the focus listener or a touch has
     * cleared the hint.
     */
    private String curent_hintText = null;
    /**
     * The video owner's id, copied from videoInfo in initView. supportData sends it as "id", so a
     * like sent before initView runs carries null.
     */
    private String uid;
    /**
     * Set when the server answers code 204. onPause then leaves the player alone.
     */
    private boolean videoDeleted;

    static {
        onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cast requires an EditText; in the shown code the listener is only attached
                // to the reply box in showAndSendContain.
                EditText textView = (EditText) v;
                if (hasFocus) {
                    String hint = textView.getHint().toString();
                    textView.setTag(hint);
                    textView.setHint("");
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_PAN pans the window so the reply box stays visible above the keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // When the player libraries are not ready, onCreate stops before setContentView. No views
        // are found and no request is sent, and mVideoView stays null, which onResume and onPause
        // check for.
        if (!LibsChecker.checkVitamioLibs(this)) {
            return;
        }

        setContentView(R.layout.activity_video);
        videoDeleted = false;
        umShareServices = new UMShareServices(VideoDiaplayActivity.this);
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        intent = getIntent();
        // Every request in this activity is keyed by this task id.
        taskid = intent.getStringExtra("taskid");

        mReview_contain = (LinearLayout) findViewById(R.id.review_reply_contain);
        view_contain = findViewById(R.id.view_contain);
        mVideoLv = (ListView) findViewById(R.id.lv_video_user);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is inflated without a parent and added as list position 0, so comment rows
        // start at position 1.
        View vw = inflater.inflate(R.layout.header_display, null);

        mVideoLv.addHeaderView(vw);

        mVideoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position - 1 skips the list header
                if (position == 0) return;
                // For example, tapping the third row gives position 3 and reads vComList.get(2).
                // The hint becomes "回复 " plus that comment's user name, and the reply goes to that
                // comment's uid.
                curent_hintText = "回复 "
                        + vComList.get(position - 1).getUser() + ":";
                showAndSendContain(curent_hintText,
                        vComList.get(position - 1).getUid());
            }
        });
        mVideoLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 长按评论删除
                if (position == 0) return false;
                // The comment id is passed to DeleteContentActivity. A RESULT_OK answer under
                // DELETE_COMMENT_REQUEST reloads the comments.
                Intent intent = new Intent(VideoDiaplayActivity.this, DeleteContentActivity.class);
                intent.putExtra("id", vComList.get(position - 1).getId());
                startActivityForResult(intent, DELETE_COMMENT_REQUEST);
                return true;
            }
        });

        viewNumTv = (TextView) findViewById(R.id.viewNumTv);
        zanNumTv = (TextView) findViewById(R.id.zanNumTv);
        shareNumTv = (TextView) findViewById(R.id.shareNumTv);

        // false sends the first load through initView rather than only notifying the adapter.
        loadData(false);
    }

    // 点赞
    private void supportData() {
        // Sends a like for this task. The token field is the MD5 of the user's token joined with a
        // fixed suffix, and id is the owner uid that initView copies from videoInfo.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()
                + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("id", uid);
        params.addBodyParameter("taskid", taskid);
        uploadMethod(params, "https://www.videoapp.example/index.php/port/zan/new_create");
    }

    /**
     * One client is shared by uploadMethod and contentMethod. Each call sets its own timeout on
     * it, 8000 ms for likes and 20000 ms for comments, and the latest setting stays on the shared
     * instance.
     */
    HttpUtils http = new HttpUtils();

    /**
     * Sends the POST and handles the reply. onSuccess expects JSON that maps onto SupportBean with
     * a code and a message.
     */
    public void uploadMethod(RequestParams p, String uploadHost) {
        http.configTimeout(8000);
        http.configResponseTextCharset("UTF-8");
        http.configRequestThreadPoolSize(10);
        http.send(HttpRequest.HttpMethod.POST, uploadHost, p,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogTools.i("+++", arg1);
                        // The failure text from the HTTP layer is shown to the user as it arrives.
                        Toast.makeText(VideoDiaplayActivity.this, arg1,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Gson json = new Gson();
                        SupportBean bean = json.fromJson(arg0.result,
                                SupportBean.class);
                        // On code 200 the shown like count is raised locally before the reload, so
                        // "12" becomes "13". The server message is toasted whatever the code.
                        if (bean.getCode() == 200) {
                            zanNumTv.setText(""
                                    + (Integer.parseInt(zanNumTv.getText()
                                    .toString()) + 1));
                        }
                        ToastUtil.shortToast(getApplicationContext(), bean
                                .getMessage());
                        // Fetches the task again so the comment list and the owner's like total
                        // catch up with the server.
                        loadData4Resume();

                    }

                });

    }


    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity.
     * It is where the HTTP callbacks post their results.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMENT_SUCCESS:
                    Toast.makeText(VideoDiaplayActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    loadData(true);
                    break;
                case REFRESH_COMMENT_LIST:
                    adapter.notifyDataSetChanged();
                    break;
                case GET_AND_SET_VIDEO_INFO:
                    // The array order is view, zanhits, share, as built by the second request in
                    // loadData.
                    String[] videoInfo = (String[]) msg.obj;
                    viewNumTv.setText(videoInfo[0]);
                    zanNumTv.setText(videoInfo[1]);
                    shareNumTv.setText(videoInfo[2]);
                    break;
            }
        }
    };

    /**
     * Sends two GET requests whose replies can arrive in either order. refreshMessList decides
     * whether the first reply builds the whole screen through initView or only refreshes the
     * comment rows.
     */
    public void loadData(final boolean refreshMessList) {
        HttpUtils http = new HttpUtils();
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        // With a cache expiry of 0, the replies are not served from the HTTP cache.
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        String url = "https://www.videoapp.example/index.php/port/dajiekou/user_task_play1";
        http.send(HttpRequest.HttpMethod.GET, url, makeParams(),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            int code = jsonObject.getInt("code");
                            // Code 204 means the video is gone: the user is told, result code 11
                            // goes back to the caller, and the activity finishes. A reply that is
                            // not JSON or has no code lands in the catch, and Gson parsing
                            // continues below.
                            if (code == 204) {
                                Toast.makeText(VideoDiaplayActivity.this, "视频已经被删除啦", Toast.LENGTH_SHORT).show();
                                videoDeleted = true;
                                setResult(11);
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson json = new Gson();
                        VideoISMBean vismb = json.fromJson(arg0.result,
                                VideoISMBean.class);
                        // The video's own data is the first element of the "task_video" list, read
                        // as a string map.
                        Map<String, String> map = (Map<String, String>) ((List<?>) vismb.getData().get("task_video"))
                                .get(0);
                        // This five-argument form also carries the title from "ttitle", which
                        // initView shows in the title bar.
                        videoInfo = new VideoDisplayInfoBean(map.get("uid"), map
                                .get("vpic"), map.get("detail"), map.get("time"),map.get("ttitle"));

                        vUrlList = new ArrayList<VideoUrlBean>();
                        List<Map<String, String>> urlList = (List<Map<String, String>>) vismb.getData()
                                .get("videos");
                        // Each entry of "videos" becomes a VideoUrlBean; initView plays the first
                        // one.
                        for (int i = 0; i < urlList.size(); i++) {
                            vuBean = new VideoUrlBean();
                            Map2BeanUtil.map2Bean(urlList.get(i), vuBean);
                            vUrlList.add(vuBean);
                        }

                        vUserInfo = new VideoUserInfoBean();
                        Map2BeanUtil.map2Bean((Map<String, String>) ((List<?>) vismb.getData().get("user")).get(0),
                                vUserInfo);

                        vComList = new ArrayList<VideoCommentBean>();
                        List<Map<String, String>> commentlist = (List<Map<String, String>>) vismb.getData()
                                .get("comment");
                        // Taken from the first entry of the "userid" list. The name and avatar
                        // taps open this user's page.
                        userId = (String) ((Map<?, ?>) ((List<?>) vismb.getData().get("userid")).get(0)).get("userid");
                        // the first entry only carries the comment count
                        for (int i = 0; i < commentlist.size(); i++) {
                            // For example, the list [{count:"2"}, c1, c2] gives commentSize "2"
                            // and vComList [c1, c2]. With count "0", initView runs at once and the
                            // method returns, in refresh mode as well, so REFRESH_COMMENT_LIST is
                            // not sent.
                            if (i == 0) {
                                commentSize = commentlist.get(i).get("count");
                                if (commentSize.equals("0")) {
                                    initView();
                                    return;
                                }
                                continue;
                            }
                            vComBean = new VideoCommentBean();
                            Map2BeanUtil.map2Bean(commentlist.get(i), vComBean);
                            vComList.add(vComBean);
                        }

                        // On a refresh, the handler only notifies the adapter and leaves the
                        // header and the player untouched.
                        if (!refreshMessList) {
                            initView();
                        } else {
                            handler.sendEmptyMessage(REFRESH_COMMENT_LIST);
                        }
                    }
                });

        // The counts request uses makeParams2, without the random "a" parameter. The counts are
        // applied through handler only on code 200.
        http.send(
                HttpRequest.HttpMethod.GET,
                "https://www.videoapp.example/index.php/port/dajiekou/user_task_video_msg",
                makeParams2(), new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // Only the first object of "data" is read.
                                JSONObject jsonObject1 = jsonObject.getJSONArray("data").getJSONObject(0);
                                Message m = new Message();
                                m.what = GET_AND_SET_VIDEO_INFO;
                                m.obj = new String[]{
                                        jsonObject1.getString("view"),
                                        jsonObject1.getString("zanhits"),
                                        jsonObject1.getString("share")};
                                handler.sendMessage(m);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Repeats the first request of loadData without the 204 check and without calling initView. On
     * a count of "0" it leaves the loop with vComList empty, and it refreshes views only once tag
     * shows initView has run.
     */
    public void loadData4Resume() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        String url = "https://www.videoapp.example/index.php/port/dajiekou/user_task_play1";
        http.send(HttpRequest.HttpMethod.GET, url, makeParams(),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogTools.e("video", "+++++++++++0+" + arg0.result);
                        Gson json = new Gson();
                        VideoISMBean vismb = json.fromJson(arg0.result,
                                VideoISMBean.class);
                        Map<String, String> map = (Map<String, String>) ((List<?>) vismb.getData().get("task_video"))
                                .get(0);
                        // This four-argument form passes no title. initView, the only reader of
                        // the title here, is not called from this method.
                        videoInfo = new VideoDisplayInfoBean(map.get("uid"), map
                                .get("vpic"), map.get("detail"), map.get("time"));

                        vUrlList = new ArrayList<VideoUrlBean>();
                        List<Map<String, String>> urlList = (List<Map<String, String>>) vismb.getData()
                                .get("videos");
                        for (int i = 0; i < urlList.size(); i++) {
                            vuBean = new VideoUrlBean();
                            Map2BeanUtil.map2Bean(urlList.get(i), vuBean);
                            vUrlList.add(vuBean);
                        }

                        vUserInfo = new VideoUserInfoBean();
                        Map2BeanUtil.map2Bean((Map<String, String>) ((List<?>) vismb.getData().get("user")).get(0),
                                vUserInfo);

                        vComList = new ArrayList<VideoCommentBean>();
                        List<Map<String, String>> commentlist = (List<Map<String, String>>) vismb.getData()
                                .get("comment");
                        for (int i = 0; i < commentlist.size(); i++) {
                            if (i == 0) {
                                commentSize = commentlist.get(i).get("count");
                                if (commentSize.equals("0")) {
                                    break;
                                }
                                continue;
                            }
                            vComBean = new VideoCommentBean();
                            Map2BeanUtil.map2Bean(commentlist.get(i), vComBean);
                            vComList.add(vComBean);
                        }
                        // Here the adapter is notified directly instead of through handler, and
                        // the owner's like total in the header is updated.
                        if (tag == 1) {
                            adapter.notifyDataSetChanged();
                            userTemp.setText(vUserInfo.getZanhits());

                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTools.i("VideoDisplay", "onResume()");
        // bundle stays empty until onSaveInstanceState has run, and mVideoView is null until
        // initView. The seek result is applied in onSeekComplete from the restored isPlaying.
        if (bundle.isEmpty() || mVideoView == null)
            return;
        mVideoView.seekTo(bundle.getLong("CurrentPosition"));// 调至指定位置开始播放
        isPlaying = bundle.getBoolean("IsPlaying", false);
    }

    /**
     * The random value ranges from 0 to 99. For example, 0.372 × 100 gives "37".
     */
    private RequestParams makeParams() {

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("taskid", taskid);
        // random value keeps the response from being cached
        int x = (int) (Math.random() * 100);
        params.addQueryStringParameter("a", x + "");
        return params;

    }

    /**
     * Carries only taskid.
     */
    private RequestParams makeParams2() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("taskid", taskid);
        return params;
    }


    /**
     * Needs the videoInfo, vUserInfo and vUrlList that a load has just filled. It can run again
     * when a reload finds zero comments, and then it binds the adapter and its listeners once
     * more.
     */
    private void initView() {
        mVideoLv.setAdapter(adapter);
        tag = 1;
        userName = (TextView) findViewById(R.id.tv_video_username);
        userTemp = (TextView) findViewById(R.id.tv_video_temperature);
        userMsg = (TextView) findViewById(R.id.tv_video_message);
        userLogo = (ImageView) findViewById(R.id.iv_video_head);
        remarkView = (LinearLayout) findViewById(R.id.remarkView);
        userName.setOnClickListener(this);
        userLogo.setOnClickListener(this);
        uid = videoInfo.getUid(); // Video user uid
        userName.setText(vUserInfo.getNichen());
        userTemp.setText(vUserInfo.getZanhits());
        // The signature row is only made visible here when the signature is non-empty; it is never
        // hidden again in this method.
        if (!vUserInfo.getQianm().equals("")) {
            remarkView.setVisibility(View.VISIBLE);
            userMsg.setText(vUserInfo.getQianm());
        }

        ImageLoader.getInstance().displayImage(vUserInfo.getLogo(), userLogo);
        // Playback always uses the first URL of the list.
        path = vUrlList.get(0).getVurl();
        mVideoTtileTv = (TextView) findViewById(R.id.tv_title_text);
        mVideoTtileTv.setText(videoInfo.getTitle());
        btnPlay = (Button) findViewById(R.id.btn_video_play);

        mVideoView = (VideoView) findViewById(R.id.surface_view);

        final FrameLayout fm = (FrameLayout) findViewById(R.id.rl_video);
        // returning from full screen: resume playback right away
        if (intent.getStringExtra("callback") != null) {
            mVideoView.setVideoPath(path);
            MediaController lp = (MediaController) findViewById(R.id.mc_video_play);
            MediaController mc = new MediaController(this, true, lp);
            mc.setAnchorView(mVideoView);
            mVideoView.setMediaController(mc);
            btnPlay.setVisibility(View.GONE);
            mc.hide();
            isPlaying = true;
            // The full-screen button belongs to the controller layout, so it can only be found
            // after the controller is built.
            allScreen = (TextView) mc.findViewById(R.id.mediacontroller_allscreen);
            videoPosition = intent.getLongExtra("VideoPosition", 0);
            isPlaying = intent.getBooleanExtra("IsPlaying", false);
            mVideoView.seekTo(videoPosition);
            allScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the current playing state, position, taskid and path to the
                    // full-screen screen and finishes this one. That screen is expected to start
                    // this activity again with "callback" set.
                    intent = new Intent(VideoDiaplayActivity.this, FullScreenVideoActivity.class);
                    intent.putExtra("IsPlaying", mVideoView.isPlaying());
                    intent.putExtra("VideoPosition", mVideoView.getCurrentPosition());
                    intent.putExtra("taskid", taskid);
                    intent.putExtra("VideoPath", path);
                    startActivity(intent);
                    finish();
                }
            });
        }

        // A tap sets the path and builds the controller as the return branch does, but without a
        // seek, so playback starts from the beginning.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.setVideoPath(path);
                MediaController lp = (MediaController) findViewById(R.id.mc_video_play);
                MediaController mc = new MediaController(VideoDiaplayActivity.this, true, lp);
                mc.setAnchorView(mVideoView);
                mVideoView.setMediaController(mc);
                btnPlay.setVisibility(View.GONE);
                mc.hide();
                isPlaying = true;
                allScreen = (TextView) mc.findViewById(R.id.mediacontroller_allscreen);
                allScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(VideoDiaplayActivity.this, FullScreenVideoActivity.class);
                        intent.putExtra("IsPlaying", mVideoView.isPlaying());
                        intent.putExtra("VideoPosition", mVideoView.getCurrentPosition());
                        intent.putExtra("taskid", taskid);
                        intent.putExtra("VideoPath", path);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnSeekCompleteListener(this);

        // Runs when the player has loaded the video, both after a play tap and after a return from
        // full screen.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // scale the player height to the screen width, keeping the aspect ratio
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DeviceInfoUtils.getScreenWidth(VideoDiaplayActivity.this) * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth()
                );
                // For example, on a 1080-pixel-wide screen a 1280×720 video gets 1080×720/1280 =
                // 607 px of height. The result is rounded down by integer division.
                fm.setLayoutParams(params);

                // The pause keeps a screen restored in the paused state from starting on its own.
                if (!isPlaying) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            }
        });

        mVideoView.setOnBufferingUpdateListener(this);

        mVideoCommentTv = (TextView) findViewById(R.id.tv_video_comment);
        // Shows the count string taken from the first comment entry.
        mVideoCommentTv.setText(commentSize);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is passed to the share library first, so its share callbacks can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // 评论已删除，刷新评论列表
        if (requestCode == DELETE_COMMENT_REQUEST && resultCode == RESULT_OK) {
            // Passing true only refreshes the comment rows, unless the reload finds zero comments
            // and runs initView again.
            loadData(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Shows the play button again at the end; tapping it sets the path anew and restarts from
        // the beginning.
        btnPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Builds comment rows from vComList. It is attached in initView, after a load has assigned the
     * list, and only getCount and getView carry data.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vComList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_video_user, null);
                holder.mHead = (ImageView) convertView
                        .findViewById(R.id.iv_video_head);
                holder.mUserName = (TextView) convertView
                        .findViewById(R.id.tv_video_username);
                holder.mComment = (TextView) convertView
                        .findViewById(R.id.tv_video_comment);
                holder.mdate = (TextView) convertView
                        .findViewById(R.id.tv_video_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VideoCommentBean vcb = vComList.get(position);

            // An empty nickname shows just the author. Otherwise both names are joined, so author
            // "A" and nickname "B" show as "A回复B".
            if (vcb.getNichen().isEmpty()) {
                holder.mUserName.setText(vcb.getUser());
            } else {
                holder.mUserName.setText(vcb.getUser() + "回复" + vcb.getNichen());
            }
            holder.mComment.setText(vcb.getContent());
            holder.mdate.setText(vcb.getAddtime());
            ImageLoader.getInstance().displayImage(vcb.getLogo(),
                    holder.mHead, ImageLoaderUtils.showPicOptions);

            return convertView;
        }

        public final class ViewHolder {
            public ImageView mHead;
            public TextView mUserName;
            public TextView mComment;
            public TextView mdate;
        }
    }

    /**
     * The full-screen button from the current controller, assigned every time a controller is
     * built in initView.
     */
    private TextView allScreen;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onClick(View v) {
        // Both the name and the avatar open PersonPageActivity for userId, with "otherwaytocenter"
        // as the page mode.
        switch (v.getId()) {
            case R.id.tv_video_username:
                Intent intent = new Intent();
                intent.putExtra("personalhomepage", "otherwaytocenter");
                intent.putExtra("otherwaytocenter", userId);
                intent.setClass(this, PersonPageActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_video_head:
                this.intent = new Intent();
                this.intent
                        .putExtra("personalhomepage", "otherwaytocenter");
                this.intent.putExtra("otherwaytocenter", userId);
                this.intent.setClass(this, PersonPageActivity.class);
                startActivity(this.intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Reapplies the wanted state after every seek: pause when isPlaying is false, start when
        // it is true.
        if (!isPlaying) {
            mp.pause();
        }
        if (isPlaying) {
            mp.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when the server reported the video deleted or the player was never built. The
        // values are kept for onSaveInstanceState.
        if (!videoDeleted && mVideoView != null) {
            position = mVideoView.getCurrentPosition();
            isPlaying = mVideoView.isPlaying();// 判断是否正在播放
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The same Bundle is kept in the bundle field, so onResume can seek back even when the
        // activity is not recreated.
        outState.putLong("CurrentPosition", position);
        outState.putBoolean("IsPlaying", isPlaying);
        bundle = outState;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the playing state is taken back here; the position is read straight from the Bundle
        // for the seek.
        isPlaying = savedInstanceState.getBoolean("IsPlaying", false);
        // 视频信息加载完之前没有播放器
        if (mVideoView != null)
            mVideoView.seekTo(savedInstanceState.getLong("CurrentPosition"));

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only a touch-down outside the focused EditText hides the keyboard. The event is
            // always passed on to the normal dispatch afterwards.
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // true when the touch lies outside the focused EditText
    private boolean isHideInput(View v, MotionEvent ev) {
        // For example, with a box at left 0, top 1500, width 1080 and height 120, a touch at y
        // 1550 is inside and returns false, while a touch at y 400 returns true. The edges count
        // as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                // A touch inside the box clears the reply box's hint.
                video_ed.setHint("");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the current reply hint back, then hides the keyboard. Nothing happens when the token is
     * null.
     */
    private void HideSoftInput(IBinder windowToken) {
        if (windowToken != null) {
            video_ed.setHint(curent_hintText);
            InputMethodManager mInputMethodManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the comment post: dir "task", id taskid, and the typed text as status. uidb is added
     * only for a reply; a top-level comment passes null.
     */
    private void contentData(String uid_review) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",
                MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("dir", "task");
        params.addBodyParameter("id", taskid);
        params.addBodyParameter("status", status);
        if (uid_review != null) {
            params.addBodyParameter("uidb", uid_review);
        }
        contentMethod(params, "https://www.videoapp.example/index.php/port/comment/create1");
    }

    /**
     * Uses the shared client with a 20-second timeout, longer than the like request's.
     */
    private void contentMethod(RequestParams p, String uploadHost) {
        http.configTimeout(20000);
        http.configResponseTextCharset("UTF-8");
        http.configRequestThreadPoolSize(10);
        http.send(HttpRequest.HttpMethod.POST, uploadHost, p,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogTools.i("+++", arg1);
                        Toast.makeText(VideoDiaplayActivity.this, arg1,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject jsonObject = new JSONObject(arg0.result);
                            int code = jsonObject.getInt("code");
                            // Code 200 sends COMMENT_SUCCESS, so handler toasts the message and
                            // calls loadData(true). Any other code only toasts the server message.
                            if (code == 200) {
                                Message m = new Message();
                                m.what = COMMENT_SUCCESS;
                                m.obj = jsonObject.getString("message");
                                handler.sendMessage(m);
                            } else {
                                Toast.makeText(VideoDiaplayActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    /**
     * Static, so it works on the view of the instance that ran onCreate last. It parses the shown
     * count and adds one, so "4" becomes "5".
     */
    public static void setShareNumAdd1() {
        shareNumTv.setText(""
                + (Integer.parseInt(shareNumTv.getText().toString()) + 1));
    }

    /**
     * Picks the action by view id. The like and share actions each answer to two ids, and the like
     * and red packet actions send a logged-out user to the login screen.
     */
    public void zanShareAndRedpaper(View v) {
        switch (v.getId()) {
            case R.id.ib_video_support:
            case R.id.zanArea:
                if (userInfo.isLogin()) {
                    supportData();
                } else {
                    ToastUtil.longToast(this, "请先登录");
                    Intent intent = new Intent(this, ActivityLogin.class);
                    startActivity(intent);
                }
                break;
            case R.id.ib_video_review:
                curent_hintText = "为小伙伴加油鼓劲吧！";
                showAndSendContain(curent_hintText, null);
                break;
            case R.id.ib_video_redpaper:
                if (userInfo.isLogin()) {
                    Intent intent = new Intent(VideoDiaplayActivity.this, RedPaperActivity.class);
                    intent.putExtra("token", userInfo.getToken());
                    intent.putExtra("uid", videoInfo.getUid());
                    // Falls back to the owner's name when the nickname is empty.
                    if (vUserInfo.getNichen().equals("")) {
                        intent.putExtra("targetName", vUserInfo.getName());
                    } else
                        intent.putExtra("targetName", vUserInfo.getNichen());

                    startActivity(intent);
                } else {
                    ToastUtil.shortToast(getApplicationContext(), "请先登录！");
                    Intent intent = new Intent();
                    intent.setClass(VideoDiaplayActivity.this, ActivityLogin.class);
                    startActivity(intent);
                }
                break;
            case R.id.ib_video_share:
            case R.id.sharArea:
                // Shares the task with the owner's logo, nickname and the video's detail text.
                umShareServices.ShareVideo(taskid, vUserInfo.getLogo(), vUserInfo.getNichen(), videoInfo.getDetail());
                break;
        }
    }

    /**
     * Replaces any earlier reply view with a newly inflated one, so video_ed and video_sendMsg
     * point to the latest box. uid_review is null for a top-level comment.
     */
    private void showAndSendContain(String hintText, final String uid_review) {
        view_contain.setVisibility(View.VISIBLE);
        mReview_contain.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        View replyView = inflater.inflate(R.layout.message_reply, null);
        mReview_contain.addView(replyView);
        video_sendMsg = (TextView) replyView
                .findViewById(R.id.ib_video_comment);
        video_ed = (EditText) replyView.findViewById(R.id.mDetailsContentEt);
        video_ed.setOnFocusChangeListener(onFocusAutoClearHintListener);
        video_ed.setHint(hintText);
        video_sendMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userInfo.isLogin()) {
                    // The text is stored in status, where contentData reads it.
                    status = video_ed.getText().toString();
                    if (status != null && !status.equals("")) {
                        contentData(uid_review);
                        // The box is removed right after the request is sent, without waiting for
                        // the server's answer.
                        mReview_contain.removeAllViews();
                        view_contain.setVisibility(View.GONE);
                    } else {
                        ToastUtil.longToast(
                                VideoDiaplayActivity.this, "评论不能为空！");
                    }
                } else {
                    ToastUtil.longToast(VideoDiaplayActivity.this, "请先登录！");
                    Intent intent = new Intent(VideoDiaplayActivity.this, ActivityLogin.class);
                    startActivity(intent);
                }
            }
        });
    }

}
