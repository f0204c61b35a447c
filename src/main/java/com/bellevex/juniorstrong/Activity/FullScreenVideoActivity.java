/*
 * Plays a video full screen with Vitamio, starting from the position and play state handed over in
 * the launching intent, and hands them back when the user leaves. onCreate reads the extras,
 * initViews wires the player and controller, onPrepared seeks to the handed-over position and
 * onSeekComplete applies the play or pause state once. onBackPressed, also reached from the
 * controller's full-screen button, launches the matching source screen with the current position
 * and state. onPause and the instance-state methods keep position, play state and taskid across
 * interruptions.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class FullScreenVideoActivity extends BaseActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener {
	private VideoView mVideoView;
	private TextView windowScreen;
	private Button btnPlay;
	private boolean isPlaying;
	/**
	 * Read from the "VideoPath" extra; it is passed back only to ChannelActivity and
	 * CompanyPersonPage.
	 */
	private String path = "";
	private String taskid;
	/**
	 * Stays empty until onSaveInstanceState replaces it with outState; onResume reseeks only when
	 * it holds something.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Seek target for onPrepared, refreshed from the player by onPause and onBackPressed.
	 */
	private long videoPosition;
	private long position;
	private boolean isCourse = false;
	private boolean isSchool = false;
	/**
	 * Carried through untouched and handed back only on the "channel" route.
	 */
	private boolean started;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_videodisplay);

		Intent intent = getIntent();
		path = intent.getStringExtra("VideoPath");
		// Missing extras mean start paused and, since VideoPosition defaults to 0, from the
		// beginning.
		isPlaying = intent.getBooleanExtra("IsPlaying", false);
		videoPosition = intent.getLongExtra("VideoPosition", 0);
		taskid = intent.getStringExtra("taskid");
		started = intent.getBooleanExtra("started", false);
		isCourse = intent.getBooleanExtra("isCourse", false);
		isSchool = intent.getBooleanExtra("isSchool", false);
		initViews();
	}

	public void initViews() {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setVideoPath(path);

		// The layout's own controller view is passed to the new MediaController, which is anchored
		// on the video and hidden until the user touches it.
		MediaController playControls = (MediaController) findViewById(R.id.mc_video_play);
		MediaController mMediaController = new MediaController(this, true,
				playControls);
		mMediaController.setAnchorView(this.mVideoView);
		this.mVideoView.setMediaController(mMediaController);
		this.mVideoView.setOnPreparedListener(this);
		mMediaController.hide();

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnSeekCompleteListener(this);

		// The full-screen toggle sits inside the controller's view; clicking it leaves the same
		// way the Back key does.
		windowScreen = (TextView) mMediaController
				.findViewById(R.id.mediacontroller_allscreen);
		windowScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				FullScreenVideoActivity.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// taskid must be non-null here, from the extras or restored state. "channel" selects
		// ChannelActivity; otherwise isCompany, isCourse, then isSchool, picks the target, else
		// VideoDiaplayActivity. Each target gets the id under its own key.
		if (taskid.equals("channel")) {
			Intent intent = new Intent();
			// Position and play state are read from the live player before super.onBackPressed
			// closes this screen, so the target resumes where the user stopped.
			isPlaying = mVideoView.isPlaying();
			videoPosition = mVideoView.getCurrentPosition();
			intent.putExtra("VideoPosition", videoPosition);
			intent.putExtra("IsPlaying", isPlaying);
			intent.putExtra("taskid", taskid);
			intent.putExtra("path", path);
			intent.putExtra("callback", "200");
			intent.putExtra("started", started);
			intent.setClass(this, ChannelActivity.class);
			startActivity(intent);
		} else {
			// isCompany is read straight from the intent rather than a field, and this target also
			// gets the logoUrl extra passed through.
			if (getIntent().getBooleanExtra("isCompany", false)) {
				Intent intent = new Intent();
				intent.putExtra("VideoPosition", mVideoView.getCurrentPosition());
				intent.putExtra("IsPlaying", mVideoView.isPlaying());
				intent.putExtra("comId", taskid);
				intent.putExtra("logoUrl", getIntent().getStringExtra("logoUrl"));
				intent.putExtra("path", path);
				intent.putExtra("callback", "200");
				intent.setClass(this, CompanyPersonPage.class);
				startActivity(intent);
			} else if (isCourse) {
				Intent intent = new Intent();
				isPlaying = mVideoView.isPlaying();
				videoPosition = mVideoView.getCurrentPosition();
				intent.putExtra("VideoPosition", videoPosition);
				intent.putExtra("IsPlaying", isPlaying);
				intent.putExtra("course_id", taskid);
				intent.putExtra("callback", "200");
				intent.setClass(this, CourseVideoInstanceActivity.class);
				startActivity(intent);
			} else if (isSchool) {
				Intent intent = new Intent();
				isPlaying = mVideoView.isPlaying();
				videoPosition = mVideoView.getCurrentPosition();
				intent.putExtra("VideoPosition", videoPosition);
				intent.putExtra("IsPlaying", isPlaying);
				intent.putExtra("school", taskid);
				intent.putExtra("callback", "200");
				intent.setClass(this, OrganizationBand.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				isPlaying = mVideoView.isPlaying();
				videoPosition = mVideoView.getCurrentPosition();
				intent.putExtra("VideoPosition", videoPosition);
				intent.putExtra("IsPlaying", isPlaying);
				intent.putExtra("taskid", taskid);
				intent.putExtra("callback", "200");
				intent.setClass(this, VideoDiaplayActivity.class);
				startActivity(intent);
			}
		}

		// Runs after the target is started, so this full-screen activity finishes and leaves the
		// back stack.
		super.onBackPressed();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// Both branches seek to the handed-over position. onSeekComplete then starts or pauses
		// playback according to isPlaying, for this seek only.
		mVideoView.setOnSeekCompleteListener(this);
		if (isPlaying) {
			// With VideoPosition 42000 and IsPlaying true, the player seeks to 42000 and
			// onSeekComplete then starts it.
			mVideoView.seekTo(videoPosition);
		} else {
			mVideoView.seekTo(videoPosition);
			if (mVideoView.isPlaying())
				mVideoView.pause();
			// Paused whether or not the view reported playing, so the video holds still while the
			// seek runs.
			mp.pause();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// At the end, rewind to 0 and pause, so a replay starts from the beginning.
		mVideoView.seekTo(0);
		mp.pause();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Playback resumes only if it was playing at handoff. Later seeks, the user's on the
		// controller, keep the state the user chose.
		mVideoView.setOnSeekCompleteListener(null);
		if (isPlaying)
			mp.start();
		if (!isPlaying)
			mp.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogTools.i("VideoDisplay", "onResume()");
		// After onSaveInstanceState has run and the activity returns without being recreated, the
		// saved position, play state and taskid are applied again.
		if (!bundle.isEmpty()) {
			mVideoView.seekTo(bundle.getLong("CurrentPosition"));
			isPlaying = bundle.getBoolean("IsPlaying", false);
			taskid = bundle.getString("TaskId");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Captured on every pause so onSaveInstanceState and later resumes see the last real
		// position rather than the handed-over one.
		videoPosition = mVideoView.getCurrentPosition();
		isPlaying = mVideoView.isPlaying();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong("CurrentPosition", videoPosition);
		outState.putBoolean("IsPlaying", isPlaying);
		outState.putString("TaskId", taskid);
		// Keeps a reference to outState so onResume can read the same values if this instance
		// comes back.
		bundle = outState;
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so mVideoView exists; the saved values override the ones read from
		// the intent extras.
		isPlaying = savedInstanceState.getBoolean("IsPlaying", false);
		mVideoView.seekTo(savedInstanceState.getLong("CurrentPosition"));
		taskid = savedInstanceState.getString("TaskId");
	}
}
