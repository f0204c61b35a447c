/*
 * Shows one school's videos and plays them in a video view owned by the host activity.
 * onCreateView reads the school id from the activity's intent, then requests the school's logo and
 * description and the first page of the video list. Each list item is appended to three parallel
 * lists (taskVideoList, videoUrl, uid), which are read together at the index playingVideoPosition.
 * When the first page arrives, a Handler message registers the like, comment and share clicks,
 * fills the header views and calls checkWifi, which may warn about mobile data before one of the
 * play overloads starts playback. Finishing a video or tapping a row updates playingVideoPosition
 * and repeats the header-and-play sequence, while likes and comments are POSTed and on success
 * raise the header counters.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.bellevex.juniorstrong.Activity.ActivityLogin;
import com.bellevex.juniorstrong.Activity.FullScreenVideoActivity;
import com.bellevex.juniorstrong.Activity.VideoDiaplayActivity;
import com.bellevex.juniorstrong.MyViews.CircleImageView;
import com.bellevex.juniorstrong.MyViews.CustomDialog;
import com.bellevex.juniorstrong.MyViews.OnLoading;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.DeviceInfoUtils;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.IsWifi;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.Utils.UMShareServices;
import com.bellevex.juniorstrong.bean.PersonalPageTaskBean;
import com.bellevex.juniorstrong.bean.SupportBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the row, completion, seek, click and touch listener, so this one instance
 * is registered on the ListView, the VideoView, the header action layouts and the comment overlay.
 */
public class FragmentSchoolVideo extends Fragment implements AdapterView.OnItemClickListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnSeekCompleteListener,View.OnClickListener,View.OnTouchListener{
	/**
	 * Message codes handled by handler: one starts the first playback, the other reacts to a
	 * posted comment.
	 */
	private static final int READY_PLAY_VIDEO = 1;
	private final int COMMENT_SUCCESS = 2;
	private VideoView mVideoView;// 播放视频
	private View view;
	private MyPackageUtil util = new MyPackageUtil();
	/**
	 * videoUrl, uid and taskVideoList get one entry each in the same loop iteration of loadData,
	 * so index i means the same video in all three; any change must keep them aligned.
	 */
	public List<String> videoUrl = new ArrayList<String>();
	private List<String> uid = new ArrayList<>();
	public List<PersonalPageTaskBean> taskVideoList = new ArrayList<PersonalPageTaskBean>();
	private ListView listView;
	private MyAdapter mAdapter;
	private UserInfo userInfo=UserInfo.sharedUserInfo();
	private RelativeLayout mReview_contain;
	private TextView sch_title,viewNum,zanNum,reviewNum;
	/**
	 * One-based page number sent to sch_list. Load-more increments it before loadData; a non-200
	 * reply and a posted comment decrement it.
	 */
	private int page=1;
	/**
	 * Index into the parallel lists. Most reads take it modulo videoUrl.size(), so it may grow
	 * past the end: with 10 videos, a value of 12 reads index 2.
	 */
	public int playingVideoPosition;
	private boolean isWifi, isPlaying;
	private long videoPosition;
	private CircleImageView sch_head;
	private ScrollView scrollView;
	private EditText video_ed;
	private String curent_hintText = null;
	private Intent intent;
	private Bundle bundle = new Bundle();
	public String currentPath = "";
	/**
	 * Set to true by a row tap or a finished video, so that checkWifi plays path instead of
	 * resuming; checkWifi clears it.
	 */
	public boolean itemClick;
	private TextView allScreen;
	private Long position;
	/**
	 * Both play overloads set it to true, and each checkWifi call overwrites it from the intent's
	 * "started" extra. onPause reads it before touching mVideoView, which stays null until a play
	 * method assigns it.
	 */
	private boolean started;//是否已开始播放
	private OnLoading refresh;
	private String status;
	/**
	 * URL chosen by onItemClick or onCompletion and handed to play(String).
	 */
	public String path="";
	private String schoolId;
	/**
	 * Both fields stay empty until loadSchMsg's reply arrives; while the description is empty, its
	 * button shows a toast instead of the overlay.
	 */
	private String sch_logoUrl="";
	private String sch_discribe="";
	/**赞、评论、分享布局*/
	LinearLayout layout_zan;
	LinearLayout layout_comment;
	LinearLayout layout_share;
	LinearLayout layout_discribe;
	/**
	 * Static so that the static setShareNumAdd1 can reach it; it holds the header view looked up
	 * by the most recent initSchView call.
	 */
	private static TextView shareNum;

	private RelativeLayout promot_dialog;
	private TextView tv_detail;

	public FragmentSchoolVideo() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_income_list, container, false);
		refresh = (OnLoading) view.findViewById(R.id.refresh_view);
		listView = (ListView) view.findViewById(R.id.wallet_incomeLv);
		listView.setOnItemClickListener(this);
		// The ScrollView and all header views come from the activity's layout, not this
		// fragment's, so the host must contain these ids.
		scrollView = (ScrollView) getActivity().findViewById(R.id.scrollView_campus);

		// Asks the outer ScrollView not to steal the list's drag gestures; returning false lets
		// the ListView still handle the event itself.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.requestDisallowInterceptTouchEvent(true);// 请求父controller不要拦截ListView的事件
				return false;
			}
		});
		
		// Besides "school", this intent supplies "started", "callback", "path", "VideoPosition",
		// "IsPlaying" and "ORG_NAME", which are read later.
		intent = getActivity().getIntent();
        schoolId = intent.getStringExtra("school");
		
		// Views must be looked up before the two requests, because their callbacks write into
		// them. The requests run independently: if the list reply comes first, showVideoMsg passes
		// the still-empty logo URL.
		initSchView();
		loadSchMsg();
		// Pull-to-refresh only dismisses the spinner; it triggers no reload.
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh.setRefreshing(false);
			}
		});
		loadData();
		return view;
	}

	/**
	 * Only the description layout gets a click listener here. Like, comment and share wait for
	 * setActionsClickable, so they cannot index the lists before a video exists.
	 */
	private void initSchView() {
		mReview_contain = (RelativeLayout) getActivity().findViewById(R.id.comment_contain);
		sch_head = (CircleImageView) getActivity().findViewById(R.id.iv_video_head);
		sch_title = (TextView) getActivity().findViewById(R.id.tv_video_username);
		viewNum = (TextView) getActivity().findViewById(R.id.viewNumTv);
		zanNum = (TextView) getActivity().findViewById(R.id.zanNumTv);
		reviewNum = (TextView) getActivity().findViewById(R.id.reviewNumTv);
		shareNum = (TextView) getActivity().findViewById(R.id.shareNumTv);
		// 赞、评论、分享布局点击事件
		layout_discribe = (LinearLayout) getActivity().findViewById(R.id.ib_video_redpaper);// 简介
		layout_zan = (LinearLayout) getActivity().findViewById(R.id.ib_video_support);// 赞
		layout_comment = (LinearLayout) getActivity().findViewById(R.id.ib_video_review);// 评论
		layout_share = (LinearLayout) getActivity().findViewById(R.id.ib_video_share);// 分享

		layout_discribe.setOnClickListener(this);
		promot_dialog = (RelativeLayout) getActivity().findViewById(R.id.promot_dialog);
		tv_detail = (TextView) getActivity().findViewById(R.id.tv_detail);
	}
	/**
	 * Called from the READY_PLAY_VIDEO case, which is sent only after the lists hold at least one
	 * entry.
	 */
	private void setActionsClickable() {
		layout_comment.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_zan.setOnClickListener(this);
	}
	/**上拉加载更多*/
	private void onloadData() {
		// The load-more listener is registered only when the first page came back full. With count
		// 10, a first page of 10 items enables loading page 2, while 7 items means there is
		// nothing more to load.
		if (taskVideoList.size()>=count) {
			refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
				public void onLoad() {
					// After 1.5 s it advances page and requests it. setLoading(false) runs right
					// after loadData returns, not after the reply, because the request is
					// asynchronous.
					refresh.postDelayed(new Runnable() {
						public void run() {
							page++;
							loadData();
							refresh.setLoading(false);
						}
					}, 1500);
				}
			});
		}
	}
	/**
	 * Fetches the school record with a GET on sch_content and stores the logo URL and description
	 * from the first element of "data".
	 */
	private void loadSchMsg() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.configRequestThreadPoolSize(10);
		// A cache expiry of 0 makes every call go to the network instead of reusing a cached
		// reply.
		http.configCurrentHttpCacheExpiry(0); // 设置缓存0秒
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.GET, "https://www.api-server.example/"+ "index.php/port/institution/sch_content", makeSchoolInfoParams(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtil.shortToast(getActivity(), message);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getInt("code") == 200) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
									// Only element 0 is read. An empty array throws JSONException,
									// which is printed and leaves both fields empty.
									JSONObject jsonObject1 = new JSONObject(jsonArray.getString(0));
									sch_logoUrl = jsonObject1.getString("logo");
									sch_discribe = jsonObject1.getString("content");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initViews() {
			// The adapter reads taskVideoList live, so later appends need only
			// notifyDataSetChanged.
			mAdapter = new MyAdapter();
			listView.setAdapter(mAdapter);
	}

	/**
	 * Created during field initialisation, which happens on the main thread when the fragment is
	 * built, so messages are handled on the UI thread where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case READY_PLAY_VIDEO:
					setActionsClickable();
					// The first playback always uses URL 0, which matches playingVideoPosition's
					// initial value of 0.
					currentPath = videoUrl.get(0);
					showVideoMsg();
					checkWifi();
					break;
				case COMMENT_SUCCESS:
					Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
					// Raises the header comment count by parsing its text; text that is not an
					// integer throws NumberFormatException.
					reviewNum.setText(Integer.parseInt(reviewNum.getText().toString())+1+"");
					// page goes down by one and loadData runs again with it; the reply is appended
					// to the lists like any other page.
					page--;
					loadData();
					break;

				default:
					break;
			}
		}

	};

	/**
	 * Fills the header from the bean at playingVideoPosition modulo the list size; videoUrl must
	 * be non-empty, since a modulo by zero throws ArithmeticException.
	 */
	private void showVideoMsg() {
		ImageLoader.getInstance().displayImage(sch_logoUrl , sch_head,
					ImageLoaderUtils.showPicOptionsVideoImg);
		sch_title.setText(taskVideoList.get(playingVideoPosition%videoUrl.size()).getTitle());
		viewNum.setText(taskVideoList.get(playingVideoPosition%videoUrl.size()).getView());
		zanNum.setText(taskVideoList.get(playingVideoPosition%videoUrl.size()).getZanhits());
		reviewNum.setText(taskVideoList.get(playingVideoPosition%videoUrl.size()).getComment());
		shareNum.setText(taskVideoList.get(playingVideoPosition%videoUrl.size()).getShare());
	}

	/** 加载视频列表 */
	private void loadData() {
			// GETs one page of sch_list with sch_id, page and count from makeParams, and appends
			// each returned item to the three parallel lists.
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000);
			http.configRequestThreadPoolSize(10);
			http.configCurrentHttpCacheExpiry(0); // 设置缓存0秒
			http.configResponseTextCharset("UTF-8");
			http.send(HttpRequest.HttpMethod.GET, "https://www.api-server.example/"
							+ "index.php/port/institution/sch_list", makeParams(),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String message) {
							ToastUtil.shortToast(getActivity(), message);
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// A non-200 reply takes page back by one, so the next load-more
								// requests the same page again.
								if (jsonObject.getInt("code") != 200) {
									page--;
									ToastUtil.shortToast(getActivity(),jsonObject.getString("message"));
								} else {
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										// A missing key throws JSONException and stops the loop,
										// but items already appended on this call remain in the
										// lists.
										JSONObject jsonObject1 = new JSONObject(jsonArray.getString(i));
										PersonalPageTaskBean bean = new PersonalPageTaskBean();
										bean.setUser_taskid(jsonObject1.getString("utid"));
										bean.setTitle(jsonObject1.getString("ttitle"));
										// The reply carries no description, so the adapter hides
										// the signature field.
										bean.setDescribe("");
										bean.setPic(jsonObject1.getString("pic"));
										bean.setTime(jsonObject1.getString("ptime"));
										bean.setComment(jsonObject1.getString("comment"));
										bean.setShare(jsonObject1.getString("share"));
										bean.setView(jsonObject1.getString("view"));
										bean.setZanhits(jsonObject1.getString("zanhits"));
										taskVideoList.add(bean);
										videoUrl.add(jsonObject1.getString("vurl"));
										uid.add(jsonObject1.getString("uida"));
									}
								// A page of 2 or more is a load-more, which only refreshes the
								// list. Page 1 builds the adapter, decides on load-more and starts
								// the first video.
								if (page>=2) {
									mAdapter.notifyDataSetChanged();
								}else{
								initViews();
								onloadData();
								// Within this branch the code is already 200, so only an empty
								// list leads to the "no videos" toast.
								if (jsonObject.getInt("code") == 200	&& taskVideoList.size() > 0) {
									handler.sendEmptyMessage(READY_PLAY_VIDEO);	
								} else {
									ToastUtil.shortToast(getActivity(),"当前学校还没有上传视频~~~");
								}
							}}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
	}

	/**
	 * Reads page and count at call time, so page must be changed before loadData is called.
	 */
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sch_id", schoolId);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("count", count + "");
		return params;
	}
	private RequestParams makeSchoolInfoParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sch_id", schoolId);
		return params;
	}

	/** 检测wifi */
	public void checkWifi() {
	// Three cases: returning from full screen with no new choice resumes through play(); a row tap
	// or finished video plays path; any other call is the first play of currentPath. Both of the
	// last two show a confirm dialog when not on Wi-Fi.
	started = intent.getBooleanExtra("started", false);
	if (started && !itemClick) {//全屏播放之后返回
			play();
		} else {
			if (itemClick) {
				// Cleared before the dialog, so cancelling it still returns the flag to false and
				// nothing starts playing.
				itemClick = false;
				isWifi = IsWifi.isWifi(getActivity());
				if (isWifi) {
					play(path);
				} else if (!isWifi) {
					final CustomDialog.Builder dialog = new CustomDialog.Builder(
							getActivity());
					dialog.setTitle("未连接Wifi");
					dialog.setMessage("您当前未连接WiFi网络,继续使用将会产生较大流量");
					dialog.setPositiveButton("确定播放",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									play(path);
								}
							});
					dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
					dialog.create().show();
				}
			} else {//第一次播放
				isWifi = IsWifi.isWifi(getActivity());
				if (isWifi) {
					play();
				} else if (!isWifi) {
					final CustomDialog.Builder dialog = new CustomDialog.Builder(
							getActivity());
					dialog.setTitle("未连接Wifi");
					dialog.setMessage("您当前未连接WiFi网络,继续使用将会产生较大流量");
					dialog.setPositiveButton("确定播放",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									dialog.dismiss();
									play();
								}
							});
					dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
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

	/** 续播播放全屏时记录状态，然后进入继续播放 */
	@SuppressWarnings("deprecation")
	private void play() {
		// When the intent has a "callback" extra, playback resumes from the "path",
		// "VideoPosition" and "IsPlaying" extras. Otherwise currentPath plays with the completion,
		// seek and prepared listeners attached.
		mVideoView = (VideoView) getActivity().findViewById(R.id.surface_view);
		final FrameLayout fm = (FrameLayout) getActivity()
				.findViewById(R.id.rl_video);
		if (intent.getStringExtra("callback") != null) {
			mVideoView.setVideoPath(intent.getStringExtra("path"));
			MediaController lp = (MediaController) getActivity().findViewById(
					R.id.mc_video_play);
			// The MediaController built here is tied to the controller declared in the activity
			// layout, then anchored to the video view.
			MediaController mc = new MediaController(getActivity(), true, lp);
			mc.setAnchorView(mVideoView); // 设置视频控制器显示在
			mVideoView.setMediaController(mc); // 视频播放控件视频控制器
			mc.hide();
			isPlaying = true;
			allScreen = (TextView) mc
					.findViewById(R.id.mediacontroller_allscreen);
			videoPosition = intent.getLongExtra("VideoPosition", 0);
			// isPlaying ends up as the "IsPlaying" extra, defaulting to false when the extra is
			// absent.
			isPlaying = intent.getBooleanExtra("IsPlaying", false);
			mVideoView.seekTo(videoPosition);
			allScreen = (TextView) mc.findViewById(R.id.mediacontroller_allscreen);
			// The full-screen button is hidden, but its listener remains. If shown, it hands
			// position, play state, path and started to FullScreenVideoActivity and finishes the
			// host activity, so the state returns only through intent extras.
			allScreen.setVisibility(View.INVISIBLE);
			allScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							FullScreenVideoActivity.class);
					intent.putExtra("IsPlaying", mVideoView.isPlaying()); // 视频播放状态保持
					intent.putExtra("VideoPosition",mVideoView.getCurrentPosition());
					intent.putExtra("taskid", schoolId);
					intent.putExtra("isSchool", true);
					intent.putExtra("VideoPath", currentPath);
					intent.putExtra("started", started);
					startActivityForResult(intent, 251);
					getActivity().finish();
				}
			});
		} else {
			mVideoView.setVideoPath(currentPath);
		MediaController lp = (MediaController) getActivity().findViewById(R.id.mc_video_play);
		MediaController mc = new MediaController(getActivity(), true, lp);
		mc.setAnchorView(mVideoView); // 设置视频控制器显示在
		
		mVideoView.setMediaController(mc); // 视频播放控件视频控制器
		mc.hide();
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnSeekCompleteListener(this);
		isPlaying = true;
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Keeps the video's aspect ratio across the full screen width. For example, a
				// screen 1080 wide and a 1280x720 video give a height of 1080*720/1280 = 607. This
				// is integer arithmetic, and multiplying before dividing avoids losing the
				// fraction early.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfoUtils
								.getScreenWidth(getActivity())
								* mediaPlayer.getVideoHeight()
								/ mediaPlayer.getVideoWidth());
				fm.setLayoutParams(params);
				// Honours the play state saved before preparation: stop when it was paused,
				// otherwise play at normal speed.
				if (isPlaying == false) {
					mediaPlayer.stop();// 暂停的播放设置
				} else	// 播放
					mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});
		allScreen = (TextView) mc
				.findViewById(R.id.mediacontroller_allscreen);
		allScreen.setVisibility(View.INVISIBLE);
		allScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						FullScreenVideoActivity.class);
				intent.putExtra("IsPlaying", mVideoView.isPlaying()); // 视频播放状态保持
				intent.putExtra("VideoPosition",mVideoView.getCurrentPosition());
				intent.putExtra("taskid", schoolId);
				intent.putExtra("isSchool", true);
				intent.putExtra("VideoPath", currentPath);
				intent.putExtra("started", started);
				startActivityForResult(intent, 251);
				getActivity().finish();
			}
		});
		}
		// Set after either branch so that onPause starts recording the position from now on.
		started=true;
	}

	/**重新播放加载视频*/
	@SuppressWarnings("deprecation")
	private void play(String path) {
		// Same setup as play()'s second branch, but on the given URL, and it always attaches the
		// completion and seek listeners.
		mVideoView = (VideoView) getActivity().findViewById(R.id.surface_view);
		final FrameLayout fm = (FrameLayout) getActivity().findViewById(R.id.rl_video);
		mVideoView.setVideoPath(path);
		MediaController lp = (MediaController) getActivity().findViewById(R.id.mc_video_play);
		
		MediaController mc = new MediaController(getActivity(), true, lp);
		mc.setAnchorView(mVideoView); // 设置视频控制器显示在
		
		
		mVideoView.setMediaController(mc); // 视频播放控件视频控制器
		mc.hide();
		mVideoView.setOnCompletionListener(this);
	mVideoView.setOnSeekCompleteListener(this);
	isPlaying = true;
	mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfoUtils
							.getScreenWidth(getActivity())
							* mediaPlayer.getVideoHeight()
							/ mediaPlayer.getVideoWidth());
			fm.setLayoutParams(params);
			if (isPlaying == false) {
				mediaPlayer.stop();// 暂停的播放设置
			} else	// 播放
				mediaPlayer.setPlaybackSpeed(1.0f);
		}
	});
	allScreen = (TextView) mc
			.findViewById(R.id.mediacontroller_allscreen);
	allScreen.setVisibility(View.INVISIBLE);
	allScreen.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					FullScreenVideoActivity.class);
			intent.putExtra("IsPlaying", mVideoView.isPlaying()); // 视频播放状态保持
			intent.putExtra("VideoPosition",mVideoView.getCurrentPosition());
			intent.putExtra("taskid", schoolId);
			intent.putExtra("isSchool", true);
			intent.putExtra("VideoPath", currentPath);
			intent.putExtra("started", started);
			startActivityForResult(intent, 251);
			getActivity().finish();
		}
	});
	started=true;
}
	
	 @Override
	 public void onPause() {
		 super.onPause();
		 // Saves the playback position and state only once a play method has assigned mVideoView.
		 if (started) {//开始播放之后记录播放位置和状态
		 position = mVideoView.getCurrentPosition();
		 isPlaying = mVideoView.isPlaying();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogTools.i("VideoDisplay", "onResume()");
		// Restores a seek position and play state only when bundle holds entries; an empty bundle
		// restores nothing.
		if (!bundle.isEmpty()) {
			mVideoView.seekTo(bundle.getLong("CurrentPosition"));
			isPlaying = bundle.getBoolean("IsPlaying");
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Pre-increments, then wraps the index: with 10 URLs and position 9, ++9 = 10 and 10 % 10
		// = 0, so playback loops back to the first video. playingVideoPosition itself keeps
		// growing, which is why later reads also use the modulo.
		path=videoUrl.get(++playingVideoPosition%videoUrl.size());
		// Makes checkWifi take the branch that plays path.
		itemClick=true;
		showVideoMsg();
		checkWifi();
	}
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// After a seek, applies the recorded state: stop if paused, start if playing.
		if (isPlaying == false) {
			mp.stop();// 暂停的播放设置
		}
		if (isPlaying == true) // 播放
			mp.start();

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// A row position indexes the lists directly, with no modulo, because the adapter shows
		// taskVideoList one row per entry.
		playingVideoPosition = position;
		path = videoUrl.get(position);	
		itemClick=true;
		showVideoMsg();
		checkWifi();	
	}
	/*评论赞分享接口**/
	private static final int count=10;
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			// Liking needs a logged-in user; otherwise the code shows a toast and opens the login
			// screen instead of sending anything.
			case R.id.ib_video_support:
			case R.id.zanArea://赞
				if (userInfo.isLogin()) {
					supportData();
				} else {
					ToastUtil.longToast(getActivity(), "请先登录");
					Intent intent = new Intent(getActivity(),
							ActivityLogin.class);
					startActivity(intent);
				}
				break;
			case R.id.ib_video_share:
			case R.id.sharArea://分享
				UMShareServices umShareServices=new UMShareServices(getActivity());
				// Shares the current video's task id and title, with the school logo and the
				// "ORG_NAME" extra from the host intent.
				umShareServices.ShareVideo1( taskVideoList.get(playingVideoPosition%videoUrl.size()).getUser_taskid(),sch_logoUrl,getActivity().getIntent().getStringExtra("ORG_NAME"),taskVideoList.get(playingVideoPosition%videoUrl.size()).getTitle());
				break;
			case R.id.ib_video_review://评论
				Intent intent = new Intent(getActivity(),
						VideoDiaplayActivity.class);
				intent.putExtra("taskid", taskVideoList.get(playingVideoPosition%videoUrl.size())
						.getUser_taskid());
				startActivity(intent);
				break;
			case R.id.ib_video_redpaper:
				//简介
				if (!sch_discribe.isEmpty()) {
					promot_dialog.setVisibility(View.VISIBLE);
					tv_detail.setText(sch_discribe);
					promot_dialog.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							promot_dialog.setVisibility(View.GONE);
						}
					});
				} else {
					Toast.makeText(getActivity(), "学校暂无简介~~~", Toast.LENGTH_SHORT).show();
				}
				break;
			}
	}
			  
	/*赞 */
	private void supportData() {
		// The token is the MD5 of the user token joined with a fixed suffix. Both id and taskid
		// come from the same modulo index, so they describe the same video.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",
				MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT"));
		params.addBodyParameter("id", uid.get(playingVideoPosition%videoUrl.size()));
		params.addBodyParameter("taskid", taskVideoList.get(playingVideoPosition%videoUrl.size()).getUser_taskid());
		uploadMethod(params,
				"https://www.api-server.example/index.php/port/zan/new_create");
	}
	/*分享加一**/
	public static void setShareNumAdd1() {
		// Static so that code holding no fragment instance can raise the header share count; the
		// header text must parse as an integer.
		shareNum.setText(Integer.parseInt(shareNum
				.getText().toString())
				+ 1 + "");
	}
	public void uploadMethod(RequestParams params, String uploadHost) {
		// POSTs with an 8 s timeout. The reply is mapped to SupportBean; the like count rises only
		// on code 200, but the server message is shown either way.
		HttpUtils http = new HttpUtils();
		http.configTimeout(8000);
		http.configResponseTextCharset("UTF-8");
		http.configRequestThreadPoolSize(10);
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// 开始上传
					}

					@Override
					public void onLoading(long total, long current,	boolean isUploading) {
						// 上传进度
					}

					@Override
					public void onFailure(HttpException error, String message) {
						LogTools.i("+++", message);
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//点赞
						Gson json = new Gson();
						SupportBean bean = json.fromJson(responseInfo.result,
								SupportBean.class);
						if (bean.getCode() == 200) {
							zanNum.setText(Integer.parseInt(zanNum.getText()
									.toString()) + 1 + "");
						}								
						ToastUtil.shortToast(getActivity(), bean.getMessage());
					}
				});
	}
	
	/** 弹出评论输入框 hintText:输入框提示文字; uid_review:你点击那个视频，传他id**/
	private void showAndSendContain(final String hintText,final String uid_review) {
		// Old views are removed first so that only one reply box exists at a time. The overlay's
		// touch listener is this fragment, which hides the keyboard on taps outside the field.
		mReview_contain.setVisibility(View.VISIBLE);
		mReview_contain.removeAllViews();
		mReview_contain.setOnTouchListener(this);
		View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.message_reply, null);
		mReview_contain.addView(view1);
		TextView video_sendMsg = (TextView) view1.findViewById(R.id.ib_video_comment);
		video_ed = (EditText) view1.findViewById(R.id.mDetailsContentEt);
		video_ed.setOnFocusChangeListener(onFocusAutoClearHintListener); // 获得焦点时设置空文字
		video_ed.setHint(hintText);
		video_sendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userInfo.isLogin()) {
					status = video_ed.getText().toString();
					// Empty input is rejected before any request; contentData reads the text from
					// the status field rather than taking it as a parameter.
					if (status != null && !status.equals("")) {
						contentData(uid_review);
					mReview_contain.removeAllViews();
					} else {
						ToastUtil.longToast(getActivity(), "评论不能为空！");
					}

				} else {
					ToastUtil.longToast(getActivity(), "请先登录！");
					Intent intent = new Intent(getActivity(),ActivityLogin.class);
					startActivity(intent);
				}
			}
		});
	}

	/** 发布文字内容的post请求,uid_review,不为空时对同学评论，否则对视频评论 */
	private void contentData(String uid_review) {
		// The comment targets the current video; "uidb" is added only when uid_review is non-null,
		// which turns it into a reply to that user.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token",MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT"));
		params.addBodyParameter("dir", "task");
		params.addBodyParameter("id", taskVideoList.get(playingVideoPosition%videoUrl.size()).getUser_taskid());
		params.addBodyParameter("status", status);
		if (uid_review != null)
			params.addBodyParameter("uidb", uid_review);
		contentMethod(params,
				"https://www.api-server.example/index.php/port/comment/create1");
	}

	/** 发布文字内容统一提交 */
	private void contentMethod(RequestParams params, String string) {
		// POSTs with a 20 s timeout. On code 200 it sends COMMENT_SUCCESS carrying the server
		// message and hides the overlay; any other code shows the message instead.
		HttpUtils http = new HttpUtils();
		http.configTimeout(20000);
		http.configResponseTextCharset("UTF-8");
		http.configRequestThreadPoolSize(10);
		http.send(HttpRequest.HttpMethod.POST, string, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {// 开始上传
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// 上传进度
					}
					@Override
					public void onFailure(HttpException error, String message) {
						LogTools.i("+++", message);
						Toast.makeText(getActivity(), message,	Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getInt("code") == 200) {
								Message m = new Message();
								m.what = COMMENT_SUCCESS;
								m.obj=jsonObject.getString("message");
								handler.sendMessage(m);
								mReview_contain.setVisibility(View.GONE);
							} else {
							Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_DOWN and returns false, so the touch still reaches other handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getActivity().getCurrentFocus();
			if (isHideInput(view, event)) {
				HideSoftInput(view.getWindowToken());
			}
		}
		return false;
	}

	/** 判定是否需要隐藏键盘, */
	private boolean isHideInput(View v, MotionEvent ev) {
		// Returns true only when the focused view is an EditText and the touch falls strictly
		// outside its window bounds. For example, a field at (20,100) of size 300x50 ends at
		// y=150, so a touch at y=170 gives true. A touch inside clears the hint instead.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				video_ed.setHint(""); // 点击编辑框
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/** 隐藏键盘 */
	private void HideSoftInput(IBinder token) {
		// A null token does nothing. Otherwise the hint is reset to curent_hintText and the
		// keyboard is hidden.
		if (token != null) {
			video_ed.setHint(curent_hintText);
			InputMethodManager manger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manger.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 重写焦点自动清空提示文字
	 */
	private static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
		// Static, so one instance serves every field. On gaining focus it stores the hint in the
		// view's tag and clears it; losing focus changes nothing here.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = (EditText) v;
			String hint;
			if (hasFocus) {
				hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			}
		}
	};
	/**
	 * Rows are backed live by taskVideoList. getItem returns null and getItemId returns 0, so
	 * click handling relies only on the row position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return taskVideoList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the child views once per recycled row; reused rows take their
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_videocard_withid, null);
				holder.mHead = (ImageView) convertView
						.findViewById(R.id.iv_videoitem_logo);
				holder.mVideoName = (TextView) convertView
						.findViewById(R.id.tv_videoitem_name);
				holder.mVideoSignature = (TextView) convertView
						.findViewById(R.id.tv_videoitem_signature);
				holder.mVideoUptime = (TextView) convertView
						.findViewById(R.id.tv_videoitem_uptime);
				holder.tv_video_temperature = (TextView) convertView.findViewById(R.id.tv_video_temperature);
				holder.viewNumTv = (TextView) convertView.findViewById(R.id.viewNumTv);
				holder.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);
				holder.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PersonalPageTaskBean pltk = taskVideoList.get(position);
			holder.mVideoName.setText(pltk.getTitle());
			holder.mVideoSignature.setVisibility(View.INVISIBLE);// 没有创作感言就隐藏
			holder.mVideoUptime.setText(util.exchangTimeData(pltk.getTime()));// 从网络获取时间转换
			ImageLoader.getInstance().displayImage(pltk.getPic(),holder.mHead,ImageLoaderUtils.showPicOptionsVideoImg);
			// This field shows the comment count.
			holder.tv_video_temperature.setText(pltk.getComment());
			holder.viewNumTv.setText(pltk.getView());
			holder.zanNumTv.setText(pltk.getZanhits());
			holder.shareNumTv.setText(pltk.getShare());
			return convertView;
		}

		class ViewHolder {
			public ImageView mHead;
			public TextView mVideoName, mVideoSignature, mVideoUptime,tv_video_temperature,zanNumTv,shareNumTv,viewNumTv;
		}
	}
}
