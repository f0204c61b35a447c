/*
 * Shows a list of recommended videos fetched from the server and plays them in a Vitamio VideoView
 * above the list. Once the GET request in loadData succeeds, the list is filled, the first URL
 * becomes currentPath, and checkWifi decides what to play: a video handed back through the
 * launching intent, a tapped or next row, or the first video. When the device is not on WiFi, the
 * user is asked first. Each play method sets up the player, a media controller and a full-screen
 * button; the button hands path, position and playing state to FullScreenVideoActivity and closes
 * this screen. Playback position and state are captured in onPause, saved with the instance state
 * and reapplied by seeking, and onSeekComplete then pauses or resumes to match isPlaying.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.CustomDialog;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.DeviceInfoUtils;
import com.bellevex.juniorstrong.Utils.IsWifi;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.bean.ChannalBean;
import com.bellevex.juniorstrong.bean.ChannelListBean;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    private ListView videoLv;// 视频列表
    private List<ChannalBean> videoList = new ArrayList<>();// 视频列表数据
    private MyAdapter adapter = new MyAdapter();// 适配器
    private VideoView mVideoView;
    private Intent intent;// 传递
    private TextView allScreen;// 全屏按钮
    /**
     * Playback position captured in onPause and written to the saved state; it stays 0 until a
     * video has played and the activity has paused.
     */
    private long position;
    /**
     * Whether playback should run: onPrepared and onSeekComplete read it to pause or start, and
     * the play methods, onPause, onResume and restored state set it.
     */
    private boolean isPlaying = false;// 是否正在播放
    /**
     * Seek target read from the intent's VideoPosition extra when a video is handed back through
     * the intent.
     */
    private long videoPosition = 0;
    /**
     * Starts empty; after onSaveInstanceState it refers to the saved outState, which onResume
     * reads.
     */
    private Bundle bundle = new Bundle();
    private String currentPath = "";// 当前播放视频路径
    private LinearLayout mBack; // 返回键
    private boolean started = false; // 是否已经开启过
    private boolean itemClick = false; // 是否是点击播放视频
    /**
     * URL for the next play(String) call, set by a row tap or by onCompletion.
     */
    private String path = "";
    private boolean isWifi; // 当前是否是Wifi网路
    /**
     * Index into videoList of the video in play; onCompletion increments it without wrapping and
     * takes it modulo the list size.
     */
    private int playingVideoPosition; // 正在播放视频的序号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must check Vitamio splitAPK(java lib and so lib) ready
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        // Reached only when the Vitamio check passes; otherwise no layout is set and no request is
        // sent.
        setContentView(R.layout.activity_channel);
        playingVideoPosition = 0;
        videoLv = (ListView) findViewById(R.id.lv_channel);
        videoLv.setOnItemClickListener(this);
        intent = getIntent();
        // loadData is asynchronous, and playback begins only from its success callback, so no
        // player exists when onCreate returns. A failed request leaves the list empty, and nothing
        // plays.
        loadData();
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelActivity.this.finish();
            }
        });
    }

    /**
     * 检查是否为Wifi网络环境
     */
    private void checkWifi() {
        // This is read again from the launching intent on every call: back from full screen it
        // resumes the video handed back, but a tapped row or a completed video plays path.
        started = intent.getBooleanExtra("started", false);
        // Tapped rows and completed videos set itemClick, so they take the path branch even when
        // the intent reports started. A handed-back video plays straight away with no WiFi check.
        if (started && !itemClick) {
            play();
        } else {
            if (itemClick) {
                // Cleared first so the flag covers only this request; if the user cancels the
                // dialog, nothing plays and the next call starts with the flag clear.
                itemClick = false;
                isWifi = IsWifi.isWifi(this);
                if (isWifi) {
                    play(path);
                } else {
                    if (!isWifi) {
                        // Off WiFi, playback waits for the positive button; the negative button
                        // only dismisses, leaving the current player as it was.
                        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                        dialog.setTitle("未连接Wifi");
                        dialog.setMessage("您当前未连接WiFi网络,继续使用将会产生较大流量");
                        dialog.setPositiveButton("确定播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                play(path);
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                    }
                }
            } else {
                // The initial call from loadData lands here when the intent does not report
                // started; play() then plays currentPath unless the intent carries a callback.
                isWifi = IsWifi.isWifi(this);
                if (isWifi) {
                    play();
                } else {
                    if (!isWifi) {
                        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                        dialog.setTitle("未连接Wifi");
                        dialog.setMessage("您当前未连接WiFi网络,继续使用将会产生较大流量");
                        dialog.setPositiveButton("确定播放", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                play();
                            }
                        });
                        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                    }
                }
            }
        }
    }

    /**
     * Video Play
     */
    private void play() {
        // Views are looked up on each call, so mVideoView is null until the first play; onPause
        // and the resume paths check started or null for that reason.
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        final FrameLayout fm = (FrameLayout) findViewById(R.id.rl_video);
        // A non-null callback extra selects the branch that plays the intent's path. Unlike the
        // other branch, it registers no completion, seek or prepared listener, so the playlist
        // does not advance after this video and the frame keeps its layout size.
        if (intent.getStringExtra("callback") != null) {
            mVideoView.setVideoPath(intent.getStringExtra("path"));
            MediaController lp = (MediaController) findViewById(R.id.mc_video_play);
            MediaController mc = new MediaController(this, true, lp);
            mc.setAnchorView(mVideoView);
            mVideoView.setMediaController(mc);
            mc.hide();
            isPlaying = true;
            allScreen = (TextView) mc.findViewById(R.id.mediacontroller_allscreen);
            // Position and playing state come from the intent extras; seekTo moves the new player
            // to that position.
            videoPosition = intent.getLongExtra("VideoPosition", 0);
            isPlaying = intent.getBooleanExtra("IsPlaying", false);
            mVideoView.seekTo(videoPosition);
            allScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the playing state, current position, the channel task id and the
                    // intent's path, then finishes this activity, so a return to this list comes
                    // as a new launch with new intent extras.
                    Intent intent = new Intent(ChannelActivity.this, FullScreenVideoActivity.class);
                    intent.putExtra("IsPlaying", mVideoView.isPlaying());
                    intent.putExtra("VideoPosition", mVideoView.getCurrentPosition());
                    intent.putExtra("taskid", "channel");
                    intent.putExtra("VideoPath", getIntent().getStringExtra("path"));
                    intent.putExtra("started", started);
                    startActivityForResult(intent, 251);
                    finish();
                }
            });
        } else {
            // Default branch: plays currentPath, the first row's URL set in loadData. The
            // completion and seek listeners registered here make the playlist advance and make
            // seeks follow isPlaying.
            mVideoView.setVideoPath(currentPath);
            MediaController lp = (MediaController) findViewById(R.id.mc_video_play);
            MediaController mc = new MediaController(this, true, lp);
            mc.setAnchorView(mVideoView);
            mVideoView.setMediaController(mc);
            mc.hide();
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnSeekCompleteListener(this);
            isPlaying = true;
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Sizes the video frame to full screen width and a height that keeps the
                    // video's aspect ratio in integer arithmetic: a 1080-pixel-wide screen and a
                    // 1280x720 video give 1080 * 720 / 1280 = 607 pixels.
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtils.getScreenWidth(ChannelActivity.this) * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth());
                    fm.setLayoutParams(params1);
                    // A false isPlaying, for example from restored state, pauses the freshly
                    // prepared player so it does not autoplay.
                    if (!isPlaying) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.setPlaybackSpeed(1.0f);
                    }
                }
            });
            allScreen = (TextView) mc.findViewById(R.id.mediacontroller_allscreen);
            allScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChannelActivity.this, FullScreenVideoActivity.class);
                    intent.putExtra("IsPlaying", mVideoView.isPlaying());
                    intent.putExtra("VideoPosition", mVideoView.getCurrentPosition());
                    intent.putExtra("taskid", "channel");
                    // Hands over currentPath, the video this branch is playing.
                    intent.putExtra("VideoPath", currentPath);
                    intent.putExtra("started", started);
                    startActivityForResult(intent, 251);
                    finish();
                }
            });
        }
        // Marks that mVideoView now exists, so onPause may read it, and is passed to the
        // full-screen activity; checkWifi overwrites it from the intent on its next call.
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTools.i("VideoDisplay", "onResume()");
        // bundle holds the last outState from onSaveInstanceState. It is empty until then, so the
        // first resume skips the seek, as does a resume before any video has played.
        if (!bundle.isEmpty() && mVideoView != null) {
            mVideoView.seekTo(bundle.getLong("CurrentPosition"));
            isPlaying = bundle.getBoolean("IsPlaying", false);
        }
    }

    private void loadData() {
        HttpUtils http = new HttpUtils();
        // 8-second timeout; on failure the callback does nothing, so the list stays empty and no
        // video plays.
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/task/recommendvideo", null, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Gson json = new Gson();
                ChannelListBean bean = json.fromJson(arg0.result, ChannelListBean.class);
                // Rows are appended to videoList, which the adapter reads directly; loadData runs
                // only from onCreate, so the list is filled once.
                for (int i = 0; i < bean.getData().size(); i++) {
                    videoList.add(bean.getData().get(i));
                }
                videoLv.setAdapter(adapter);
                // The first row's URL is the default that play() uses when no video is handed back
                // through the intent.
                currentPath = videoList.get(0).getVurl();
                checkWifi();
            }
        });
    }

    /**
     * Video Play
     */
    private void play(String path) {
        // Same setup as the default branch of play(), but for the given URL, which the full-screen
        // button also hands over.
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        final FrameLayout fm = (FrameLayout) findViewById(R.id.rl_video);
        mVideoView.setVideoPath(path);
        MediaController lp = (MediaController) findViewById(R.id.mc_video_play);
        MediaController mc = new MediaController(this, true, lp);
        mc.setAnchorView(mVideoView);
        mVideoView.setMediaController(mc);
        mc.hide(); // Start playing is in a hidden state
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        isPlaying = true;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfoUtils.getScreenWidth(ChannelActivity.this) * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth());
                fm.setLayoutParams(params1);
                if (!isPlaying) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            }
        });
        allScreen = (TextView) mc.findViewById(R.id.mediacontroller_allscreen);
        allScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChannelActivity.this, FullScreenVideoActivity.class);
                intent.putExtra("IsPlaying", mVideoView.isPlaying());
                intent.putExtra("VideoPosition", mVideoView.getCurrentPosition());
                intent.putExtra("taskid", "channel");
                intent.putExtra("VideoPath", path);
                intent.putExtra("started", started);
                startActivityForResult(intent, 251);
                finish();
            }
        });
        started = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped index becomes the playlist position, so onCompletion continues with the row
        // after the tapped one.
        playingVideoPosition = position;
        path = videoList.get(position).getVurl();
        itemClick = true;
        checkWifi();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances to the next row, wrapping at the end: with 5 videos, finishing index 4 gives 5
        // % 5 = 0, the first row. The counter itself keeps growing; only the modulo keeps the
        // index in range.
        path = videoList.get(++playingVideoPosition % videoList.size()).getVurl();
        // Flagged like a tap so checkWifi plays path, with the WiFi prompt when off WiFi.
        itemClick = true;
        checkWifi();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Every seek ends by matching the player to isPlaying, so a seek after restoring state
        // resumes only if the saved state was playing. Only players set up by the default branch
        // or by play(String) have this listener.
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
        // started is set once a play method has run, or when the intent reports it, and guards the
        // read of mVideoView.
        if (started) {
            position = mVideoView.getCurrentPosition();
            isPlaying = mVideoView.isPlaying();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the values captured in onPause.
        outState.putLong("CurrentPosition", position);
        outState.putBoolean("IsPlaying", isPlaying);
        // Keeping a reference lets onResume seek again when this same instance returns to the
        // foreground without being recreated.
        bundle = outState;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isPlaying = savedInstanceState.getBoolean("IsPlaying", false);
        // No video plays yet: playback starts anew once the list has loaded.
        if (mVideoView != null)
            mVideoView.seekTo(savedInstanceState.getLong("CurrentPosition"));
    }


    /**
     * Binds videoList rows to card views; getItem and getItemId return placeholders because
     * onItemClick reads videoList by position directly.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoList.size();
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
            // Inflates a card and caches its child views in a ViewHolder tag only for a new row;
            // recycled rows reuse the cached views.
            if (convertView == null) {
                LayoutInflater inflater = ChannelActivity.this.getLayoutInflater();
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_channel_card, null);
                holder.vLogo = (ImageView) convertView.findViewById(R.id.iv_channel_logo); // 视频截图
                holder.vTitle = (TextView) convertView.findViewById(R.id.tv_channel_name); // 视频名称
                holder.vDetail = (TextView) convertView.findViewById(R.id.tv_channel_detail); // 视频内容
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChannalBean cb = videoList.get(position);

            // Universal Image Loader loads the row's picture into the card asynchronously.
            ImageLoader.getInstance().displayImage(cb.getVpic(), holder.vLogo);
            holder.vTitle.setText(cb.getTtitle());
            holder.vDetail.setText(cb.getTaskdetail());


            return convertView;
        }

        public final class ViewHolder {
            public ImageView vLogo;
            public TextView vTitle;
            public TextView vDetail;
        }
    }
}
