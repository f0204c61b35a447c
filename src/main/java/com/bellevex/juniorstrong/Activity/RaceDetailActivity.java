/*
 * Shows one contest's detail page: the contest id comes from the launching intent, views are
 * bound, then network work is posted to a background HandlerThread. Each HTTP success parses JSON
 * into shared fields (raceItem, imgUrls, judgeBeanList, raceVideoItemBeanList, officialVideos,
 * state) and sends a message code to the main-thread handler, which updates the matching views.
 * The user-state code picks what the title-bar button says and does: sign-up, recording, upload or
 * a disabled status. Official videos play in a VideoView behind a WiFi check and cycle on
 * completion, while the banner pager advances every four seconds until onDestroy stops it.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.CustomDialog;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.CountdownUtils;
import com.bellevex.juniorstrong.Utils.DeviceInfoUtils;
import com.bellevex.juniorstrong.Utils.GetTimeFormatText;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.IsWifi;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.JudgeBean;
import com.bellevex.juniorstrong.bean.RaceItem;
import com.bellevex.juniorstrong.bean.RaceVideoItemBean;
import com.bellevex.juniorstrong.bean.UserInfo;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛详情页
 */
public class RaceDetailActivity extends BaseActivity  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

	/**
	 * Set to this activity in initData; adapters, dialogs and intents all use it.
	 */
	private Context context;
	/**
	 * Background looper thread named "SUBSTITUTE"; quit in onDestroy, which drops any runnables
	 * still queued on it.
	 */
	private HandlerThread handlerThread;
	/**
	 * Bound to handlerThread's looper, so runnable1 and runnable3 run off the main thread;
	 * runnable2's first run also starts here.
	 */
	private Handler myHandler;
	/**
	 * runnable1 sends the contest requests, runnable2 is the banner tick and runnable3 is the
	 * user-state query; each is replaced on every call that builds it.
	 */
	private Runnable runnable1;
	private Runnable runnable2;
	private Runnable runnable3;

	/**
	 * Shared user singleton; its login flag and token decide whether the user-state request is
	 * sent at all.
	 */
	private UserInfo userInfo = UserInfo.sharedUserInfo();


	private LinearLayout back;

	private TextView tv_title_text;
	private TextView btn_title_right;
	private ListView raceVideoLv;

	/**
	 * Drives the day countdown in startOrEndTimeTv; stopped in onDestroy.
	 */
	private CountdownUtils countdownUtils;
	/**
	 * Replaced as a whole on each successful works response; ListView position p maps to index p -
	 * 1 because of the header row.
	 */
	private List<RaceVideoItemBean> raceVideoItemBeanList;

	private LinearLayout clickShowMoreMsg;
	private LinearLayout moreMsgArea;

	private LinearLayout judgeArea;
	private GridView raceJudgeGrid;
	/**
	 * Rebuilt on each successful judges response; the grid adapter reads it directly.
	 */
	private List<JudgeBean> judgeBeanList;

	// banner区域
	private LinearLayout positionOfBannerVp;// banner区域布局(放置ViewPager)

	// 比赛信息区域
	private TextView startOrEndTimeTv;
	private TextView dateOfRaceTv;

	// 轮播
	private MyViewPager bannerImgVp;
	/**
	 * Banner image URLs; HAVE_GET_BANNER_IMG is only sent after at least one URL was added, which
	 * ImageAdapter needs for its modulo.
	 */
	private List<String> imgUrls;

	/**
	 * Launch intent; besides "RACE_ID" it is read by checkWifi and play() for "started",
	 * "callback", "path", "VideoPosition" and "IsPlaying".
	 */
	private Intent intent;

	/**
	 * RACE_ITEM_ID String 赛事的ID
	 */
	public static final String RACE_ITEM_ID = "1";

	/**
	 * Acts as the next page to show: a CHANGE_BANNER_IMG tick shows it and then adds one, and
	 * onPageSelected overwrites it, so after a swipe to page 5 the next tick shows page 5 and the
	 * one after shows page 6.
	 */
	private int bannerNum;// 当前活动ImageView的坐标;每当用户主动滑动图片时更新; 与自动切换图片的算法有关
	/**
	 * Index of the official video now playing; reset to 0 in initData and advanced with
	 * wrap-around in onCompletion.
	 */
	private static int playingVideoPosition;
	/**
	 * Filled in initBanner before the pager is added; MyViewPager.onMeasure sizes itself from it.
	 */
	public static int displayWidth;// 手机屏幕的宽
	public static int displayHeight;// 手机屏幕的高

	/**
	 * Request code for the recording screen, matched in onActivityResult.
	 */
	private final int VITAMIO_RECORD_REQ_CODE = 33;

	/**
	 * Message codes sent to handler; each selects one case in handleMessage. Codes 2 to 6 and 12
	 * come from the user-state lookup and set the title-bar button.
	 */
	private static final int FINISH_GET_RACE_INFO = 1;
	private static final int USER_HAVE_NOT_LOGIN = 2;
	private static final int DIDENT_SIGN_UP = 3;
	private static final int DIDENT_PAY = 4;
	private static final int DIDENT_UPLOAD_WORKS = 5;
	private static final int HAVE_JOINED_RACE = 6;
	private static final int HAVE_GET_BANNER_IMG = 7;
	private static final int CHANGE_BANNER_IMG = 8;
	private static final int HAVE_GET_JUDGES_INFO = 9;
	private static final int HAVE_GET_RACE_VIDEO_LIST = 10;
	private static final int FAIL_GET_RACE_VIDEO_LIST = 11;
	private static final int DIDENT_PASS_CHECK = 12;
	private static final int FINISH_GET_OFFICIAL_VIDEOS = 13;

	/**
	 * Only the id is known at start; name, start_at and end_at are filled by the match_view
	 * response.
	 */
	private RaceItem raceItem;
	/**
	 * Each entry is {pic, task_url}; only index 1, the video URL, is used for playback. Cleared
	 * before every refill so repeated loads do not duplicate entries.
	 */
	private List<String[]> officialVideos;

	/**
	 * Path returned by the recording screen; the state-2 branch of the user-state response
	 * consumes it and resets it to "".
	 */
	private String videoFilePath = "";

	private boolean isWifi;// 用来区分wifi 与 非wifi ,
	private FrameLayout rl_video;// 视屏容器

	/**
	 * URL of the first official video; play() without an argument plays it.
	 */
	private String currentPath = "";// 视频的当前地址

	private boolean started = false;// 一个标志位,用来判断是否开始播放视屏

	/**
	 * Last state code from user_state; onActivityResult checks for 1 to decide whether to ask
	 * about payment.
	 */
	private int state;// 用户状态

	/**
	 * Looked up in play(); play(String) uses the existing reference without looking it up, so
	 * play() must have run first.
	 */
	private VideoView mVideoView;

	/**
	 * Read by onPrepared and onSeekComplete: false stops the player, true starts it or sets speed
	 * 1.0.
	 */
	private boolean isPlaying = false;
	/**
	 * Resume position read from the "VideoPosition" extra in play()'s callback branch.
	 */
	private long videoPosition = 0;
	/**
	 * When true, checkWifi plays path instead of currentPath; onCompletion sets it and checkWifi
	 * clears it before playing.
	 */
	private boolean itemClick = false;
	private String path = "";// itemClick 为true时使用

	/**
	 * Main-thread handler; network callbacks only store data and send codes here, and every view
	 * change for them happens in handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_GET_RACE_INFO:

				tv_title_text.setText(raceItem.getName());

				// start_at and end_at are Unix seconds, so they are multiplied by 1000 to compare
				// with Date's milliseconds; "1700000000" becomes 1700000000000.
				long timeNow = new Date().getTime();
				long timeStart = Long.valueOf(raceItem.getStart_at()) * 1000;
				long timeEnd = Long.valueOf(raceItem.getEnd_at()) * 1000;

				// Three cases: before start counts down to the start, after end shows fixed text,
				// otherwise counts down to the end. A start equal to now falls to the else branch,
				// and an end equal to now still counts down.
				if (timeStart - timeNow > 0) {// 开始时间-当前时间 > 0 ,说明比赛还没有开始 ; 所以应该显示距离比赛开始的天数
					countdownUtils.startCountdownOnlyDay(context, startOrEndTimeTv, raceItem.getStart_at(), "后开始",
							"已开始!");
				} else {
					if (timeNow - timeEnd > 0) {// 当前时间-比赛结束时间
														// > 0 说明已经结束赛事
						startOrEndTimeTv.setText("已结束!");
					} else {// 既不是还未开始,也不是已经结束,所以直接显示结束的时间
						countdownUtils.startCountdownOnlyDay(context, startOrEndTimeTv, raceItem.getEnd_at(), "后结束",
								"已结束!");
					}

				}

				// Always emptied; no date text is shown in this view.
				dateOfRaceTv.setText("");

				break;
			// Not logged in: the button reads as sign-up but only sends the user to login.
			case USER_HAVE_NOT_LOGIN:
				btn_title_right.setText("我要报名");
				btn_title_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ToastUtil.shortToast(context, "请先登录！");
						Intent intent = new Intent();
						intent.setClass(RaceDetailActivity.this, ActivityLogin.class);
						startActivity(intent);
					}
				});
				break;
			// State 0: the button opens sign-up with the contest id under the RACE_ITEM_ID key.
			case DIDENT_SIGN_UP:
				btn_title_right.setText("我要报名");
				btn_title_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, RaceSignupActivity.class);
						intent.putExtra(RACE_ITEM_ID, raceItem.getId());
						startActivity(intent);

					}
				});
				break;
			// State 1: the button opens recording; once a recording returns, onActivityResult
			// re-queries with needGoToPay true so the payment prompt appears.
			case DIDENT_PAY:
				btn_title_right.setText("上传作品");
				btn_title_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (!userInfo.isLogin()) {
							ToastUtil.shortToast(getApplicationContext(), "请先登录！");
							Intent intent = new Intent();
							intent.setClass(context, ActivityLogin.class);
							startActivity(intent);
						} else {
							/*
							 * 跳转至录制界面;
							 */
							Intent intent = new Intent(RaceDetailActivity.this, MediaRecorderActivity.class);
							startActivityForResult(intent, VITAMIO_RECORD_REQ_CODE);
						}

					}
				});
				break;
			// State 2: same recording flow, but a later state-2 response with a non-empty
			// videoFilePath opens the upload screen instead of a payment prompt.
			case DIDENT_UPLOAD_WORKS:
				btn_title_right.setText("上传作品");
				btn_title_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!userInfo.isLogin()) {
							ToastUtil.shortToast(getApplicationContext(), "请先登录！");
							Intent intent = new Intent();
							intent.setClass(context, ActivityLogin.class);
							startActivity(intent);
						} else {
							/*
							 * 跳转至录制界面;
							 */
							Intent intent = new Intent(RaceDetailActivity.this, MediaRecorderActivity.class);
							startActivityForResult(intent, VITAMIO_RECORD_REQ_CODE);
						}

					}
				});
				break;
			// State 4: label changes and clicks are turned off; any listener set earlier stays
			// attached.
			case HAVE_JOINED_RACE:

				btn_title_right.setText("已参赛");
				btn_title_right.setClickable(false);
				break;
			case HAVE_GET_BANNER_IMG:

				// Rebuilds the pager on each banner response, including the reload from onRestart.
				initBanner();
				break;
			case CHANGE_BANNER_IMG:
				// Shows page bannerNum, then advances it so the next tick moves one page further;
				// the adapter's huge count means the index does not wrap in practice.
				bannerImgVp.setCurrentItem(bannerNum);
				bannerNum++;
				break;
			case HAVE_GET_JUDGES_INFO:

				// Shown on any 200 response, so an empty judges array still reveals the area with
				// an empty grid.
				judgeArea.setVisibility(View.VISIBLE);
				raceJudgeGrid.setAdapter(new BaseAdapter() {

					@Override
					public int getCount() {
						return judgeBeanList.size();
					}

					@Override
					public Object getItem(int arg0) {
						return judgeBeanList.get(arg0);
					}

					@Override
					public long getItemId(int arg0) {
						return arg0;
					}

					@Override
					public View getView(int arg0, View arg1, ViewGroup arg2) {
						// Reuses the recycled row's Holder from its tag, or inflates a new row and
						// tags it, so findViewById runs once per row view.
						Holder holder;

						if (arg1 != null) {
							holder = (Holder) arg1.getTag();
						} else {
							arg1 = View.inflate(context, R.layout.item_race_judge, null);

							holder = new Holder();

							holder.iv_userinfo_logo = (ImageView) arg1.findViewById(R.id.iv_userinfo_logo);

							holder.tv_userinfo_username = (TextView) arg1.findViewById(R.id.tv_userinfo_username);

							arg1.setTag(holder);
						}

						JudgeBean judgeBean = judgeBeanList.get(arg0);

						// 使用imageLoader 加载评委头像;
						ImageLoader.getInstance().displayImage(judgeBean.getPic_url(), holder.iv_userinfo_logo,
								ImageLoaderUtils.showPicOptionsPersonHead);

						holder.tv_userinfo_username.setText(judgeBean.getJudges_name());

						return arg1;
					}

					class Holder {
						ImageView iv_userinfo_logo;
						TextView tv_userinfo_username;
					}
				});

				break;
			case HAVE_GET_RACE_VIDEO_LIST:

				raceVideoLv.setAdapter(new BaseAdapter() {

					@Override
					public int getCount() {
						return raceVideoItemBeanList.size();
					}

					@Override
					public Object getItem(int arg0) {
						return raceVideoItemBeanList.get(arg0);
					}

					@Override
					public long getItemId(int arg0) {
						return arg0;
					}

					// 复用convertview 的getView()方法, 提高效率
					@Override
					public View getView(int position, View convertview, ViewGroup arg2) {
						ViewHolder viewhorder = null;
						View view = null;
						// 判读当前convertview 是否为空 如果为空,就创建一个新的view 对象;
						// 如果convertview 对象不为空的话,直接复用
						if (convertview == null) {
							viewhorder = new ViewHolder();
							view = getLayoutInflater().inflate(R.layout.item_videocard_withid, null);
							// 实例化view上面的每个控件并将它存放到viewhorder中;
							viewhorder.mHead = (ImageView) view.findViewById(R.id.iv_videoitem_logo);
							viewhorder.mVideoName = (TextView) view.findViewById(R.id.tv_videoitem_name);
							viewhorder.mVideoSignature = (TextView) view.findViewById(R.id.tv_videoitem_signature);
							viewhorder.mVideoUptime = (TextView) view.findViewById(R.id.tv_videoitem_uptime);

							viewhorder.tv_video_temperature = (TextView) view.findViewById(R.id.tv_video_temperature);
							viewhorder.viewNumTv = (TextView) view.findViewById(R.id.viewNumTv);
							viewhorder.zanNumTv = (TextView) view.findViewById(R.id.zanNumTv);
							viewhorder.shareNumTv = (TextView) view.findViewById(R.id.shareNumTv);
							view.setTag(viewhorder);
						} else {
							view = convertview;
							viewhorder = (ViewHolder) view.getTag();
						}

						RaceVideoItemBean raceVideoItem = raceVideoItemBeanList.get(position);

						viewhorder.mVideoName.setText(raceVideoItem.getTtitle());
						viewhorder.mVideoSignature.setText(raceVideoItem.getName());
						// ptime is Unix seconds, turned into milliseconds for Date before
						// formatting.
						viewhorder.mVideoUptime.setText(
								GetTimeFormatText.getTimeFormatText2(new Date(Long.valueOf(raceVideoItem.getPtime()) * 1000)));
						ImageLoader.getInstance().displayImage(raceVideoItem.getVpic(), viewhorder.mHead,
								ImageLoaderUtils.showPicOptions);
						viewhorder.tv_video_temperature.setText(raceVideoItem.getComment());
						viewhorder.viewNumTv.setText(raceVideoItem.getView());
						viewhorder.zanNumTv.setText(raceVideoItem.getZanhits());
						viewhorder.shareNumTv.setText(raceVideoItem.getShare());

						return view;
					}

					final class ViewHolder {

						public ImageView mHead;
						public TextView mVideoName;
						public TextView mVideoSignature;
						public TextView mVideoUptime;

						public TextView tv_video_temperature;
						public TextView viewNumTv;
						public TextView zanNumTv;
						public TextView shareNumTv;
					}
				});

				// Clicks open the work's video screen, passing its match_task value as "taskid".
				raceVideoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

						// 第0项是头部布局,不对应视频
						if (position < 1) {
							return;
						}
						Intent intent = new Intent();
						intent.putExtra("taskid", raceVideoItemBeanList.get(position - 1).getMatch_task());
						intent.setClass(context, VideoDiaplayActivity.class);
						startActivity(intent);
					}
				});
				break;
			case FAIL_GET_RACE_VIDEO_LIST:

				// Only a non-200 code clears the list; a JSON parse error sends no message and
				// leaves the old adapter.
				raceVideoLv.setAdapter(null);

				break;
			case DIDENT_PASS_CHECK:
				btn_title_right.setText("正在评选");
				btn_title_right.setClickable(false);
				break;
			// Collapses the extra info area behind its toggle, then starts the first official
			// video through the WiFi check; with itemClick false this goes to play() and
			// currentPath.
			case FINISH_GET_OFFICIAL_VIDEOS:// 设置视频播放

				moreMsgArea.setVisibility(View.GONE);
				clickShowMoreMsg.setVisibility(View.VISIBLE);
				if (officialVideos.isEmpty())// 没有官方视频, 不播放
					break;
				currentPath = officialVideos.get(0)[1];
				checkWifi();

				break;
			default:
				break;
			}

		};
	};

	/**
	 * Order matters: initData sets the contest id and background handler the requests need, and
	 * initViews binds the views handleMessage writes to, both before getData posts work.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_race_detail);
		initData();
		initViews();
		getData();
	}

	private void initData() {
		context = this;

		countdownUtils = new CountdownUtils();

		// 初始化子线程
		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());

		// 初始化比赛item
		raceItem = new RaceItem();
		intent = getIntent();
		// Every request parameter builder reads this id; a missing extra leaves it null.
		raceItem.setId(intent.getStringExtra("RACE_ID"));

		// 官方视频列表
		officialVideos = new ArrayList<String[]>();

		// Static, so it is reset here to start each new page at the first official video.
		playingVideoPosition = 0;

	}

	private void initViews() {

		back = (LinearLayout) findViewById(R.id.ll_title_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		raceVideoLv = (ListView) findViewById(R.id.raceVideoLv);

		// Inflated with no parent and added as a list header, which shifts every item's ListView
		// position by one.
		View headerView = getLayoutInflater().inflate(R.layout.header_view_race_detail, null);
		raceVideoLv.addHeaderView(headerView);

		judgeArea = (LinearLayout) findViewById(R.id.judgeArea);

		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		btn_title_right = (TextView) findViewById(R.id.btn_title_right);
		startOrEndTimeTv = (TextView) findViewById(R.id.startOrEndTimeTv);
		dateOfRaceTv = (TextView) findViewById(R.id.dateOfRaceTv);

		raceJudgeGrid = (GridView) findViewById(R.id.raceJudgeGrid);
		rl_video = (FrameLayout) findViewById(R.id.rl_video);// 视屏容器的布局

		moreMsgArea = (LinearLayout) findViewById(R.id.moreMsgArea);
		clickShowMoreMsg = (LinearLayout) findViewById(R.id.clickShowMoreMsg);
		// Tapping the collapsed bar shows the extra info area and hides the bar itself.
		clickShowMoreMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				moreMsgArea.setVisibility(View.VISIBLE);
				clickShowMoreMsg.setVisibility(View.GONE);
			}
		});

	}

	private void initBanner() {

		// Each rebuild starts the auto-advance from page 0.
		bannerNum = 0;

		displayWidth = DeviceInfoUtils.getScreenWidth(context);
		displayHeight = DeviceInfoUtils.getScreenHeight(context);

		positionOfBannerVp = (LinearLayout) findViewById(R.id.positionOfBannerVp);
		// Drops the previous pager so a reload does not stack a second banner.
		positionOfBannerVp.removeAllViews();// 清除所有的子元素

		bannerImgVp = new MyViewPager(context);
		positionOfBannerVp.addView(bannerImgVp);

		bannerImgVp.setAdapter(new ImageAdapter());

		/*
		 * 设置ViewPager滚动监听器, 当用户滚动图片手动切换图片时改变bannerNum当前值;
		 */
		bannerImgVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				bannerNum = position;
			}
		});

		// Removes any pending tick on the main handler so a rebuild does not run two loops. The
		// new runnable first runs on myHandler and then re-posts itself on the main handler every
		// 4000 ms, sending CHANGE_BANNER_IMG each time: page 0 at start, page 1 four seconds
		// later, and so on.
		handler.removeCallbacks(runnable2);
		runnable2 = new Runnable() {

			@Override
			public void run() {
				handler.postDelayed(this, 1000 * 4);
				handler.sendEmptyMessage(CHANGE_BANNER_IMG);
			}
		};

		myHandler.post(runnable2);

	}

	/**
	 * 获取required数据
	 */
	private void getData() {

		// The user-state query is posted first, then the contest requests; every response is
		// handled on its own and each success sends its own message.
		getUserRaceState(false);
		runnable1 = new Runnable() {

			@Override
			public void run() {
				// 20-second timeout, 10 request threads and a cache expiry of 0, so each reload
				// asks the server again.
				HttpUtils http = new HttpUtils();

				// 设置请求超时时间
				http.configTimeout(20 * 1000);

				// 设置最大线程池数量
				http.configRequestThreadPoolSize(10);

				// 设置缓存时间 为0 立即删除
				http.configCurrentHttpCacheExpiry(0);

				http.configResponseTextCharset("UTF-8");

				// 获取比赛信息
				// 第一步： 传比赛的id 获取比赛信息 (name,start_at,end_at)
				http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/match/match_view", makeParams(),

						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {

									JSONObject jsonObject = new JSONObject(arg0.result);

									int code = jsonObject.getInt("code");

									if (code == 200) {

										// Only the first element of the data array is used for the
										// contest's name and times.
										JSONObject jsonObject2 = jsonObject.getJSONArray("data").getJSONObject(0);

										String name = jsonObject2.getString("name");
										String start_at = jsonObject2.getString("start_at");
										String end_at = jsonObject2.getString("end_at");

										raceItem.setName(name);
										raceItem.setStart_at(start_at);
										raceItem.setEnd_at(end_at);

										handler.sendEmptyMessage(FINISH_GET_RACE_INFO);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				// 第二步：传比赛id 获取 banner 大赛海报URL
				http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/match/match_pic", makeParams3(),

						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(arg0.result);

									int code = jsonObject.getInt("code");

									// An empty data array sends no message, so the banner is never
									// built with zero URLs.
									if (code == 200 && jsonObject.getJSONArray("data").length() > 0) {// 没有海报时不显示轮播

										imgUrls = new ArrayList<String>();

										JSONArray jsonArray = jsonObject.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject2 = jsonArray.getJSONObject(i);

											imgUrls.add(jsonObject2.getString("img_url"));
										}

										handler.sendEmptyMessage(HAVE_GET_BANNER_IMG);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				// 第三步：传比赛id 获取评委信息
				http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/match/match_judges", makeParams3(),

						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(arg0.result);

									int code = jsonObject.getInt("code");

									if (code == 200) {

										JSONArray judges = jsonObject.getJSONArray("data");
										judgeBeanList = new ArrayList<JudgeBean>();
										for (int i = 0; i < judges.length(); i++) {
											JSONObject jsonObject2 = judges.getJSONObject(i);

											String match_id = jsonObject2.getString("match_id");
											String judges_name = jsonObject2.getString("judges_name");
											String pic_url = jsonObject2.getString("pic_url");

											judgeBeanList.add(new JudgeBean(match_id, judges_name, pic_url));
										}

										handler.sendEmptyMessage(HAVE_GET_JUDGES_INFO);

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				// 获取参赛作品列表
				http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/match/match_work?count=999",
						makeParams3(), new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(arg0.result);

									int code = jsonObject.getInt("code");

									if (code == 200) {
										JSONArray jsonArray = jsonObject.getJSONArray("data");

										raceVideoItemBeanList = new ArrayList<RaceVideoItemBean>();

										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject2 = jsonArray.getJSONObject(i);

											String taskid = jsonObject2.getString("taskid");
											String uida = jsonObject2.getString("uida");
											String match_task = jsonObject2.getString("match_task");
											String vpic = jsonObject2.getString("vpic");
											String ttitle = jsonObject2.getString("ttitle");
											String name = jsonObject2.getString("name");
											String ptime = jsonObject2.getString("ptime");
											String comment = jsonObject2.getString("comment");
											String view = jsonObject2.getString("view");
											String zanhits = jsonObject2.getString("zanhits");
											String share = jsonObject2.getString("share");

											raceVideoItemBeanList.add(new RaceVideoItemBean(taskid, uida, match_task, vpic,
													ttitle, name, ptime, comment, view, zanhits, share));
										}

										handler.sendEmptyMessage(HAVE_GET_RACE_VIDEO_LIST);

									} else {
										handler.sendEmptyMessage(FAIL_GET_RACE_VIDEO_LIST);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

				// 第四步：传比赛id获取官方视频（封面、视频地址）
				http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/match/match_task", makeParams4(),

						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(arg0.result);

									int code = jsonObject.getInt("code");

									if (code == 200) {

										JSONArray jsonArray = jsonObject.getJSONArray("data");
										officialVideos.clear();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject2 = jsonArray.getJSONObject(i);
											String pic = jsonObject2.getString("pic");
											String task_url = jsonObject2.getString("task_url");

											officialVideos.add(new String[] { pic, task_url });

										}
										handler.sendEmptyMessage(FINISH_GET_OFFICIAL_VIDEOS);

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

	/**
	 * 获取当前用户参赛的状态
	 *
	 */
	private void getUserRaceState(final boolean needGoToPay) {

		runnable3 = new Runnable() {

			@Override
			public void run() {

				// Without a login no request is sent; the button just points to login.
				if (!userInfo.isLogin()) {
					handler.sendEmptyMessage(USER_HAVE_NOT_LOGIN);
				} else {
					HttpUtils http = new HttpUtils();

					// 设置请求超时时间
					http.configTimeout(20 * 1000);

					// 设置最大线程池数量
					http.configRequestThreadPoolSize(10);

					// 设置缓存时间 为0 立即删除
					http.configCurrentHttpCacheExpiry(0);

					http.configResponseTextCharset("UTF-8");

					// 传递用户的token 和 比赛的id 做查询;
					http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/match/user_state", makeParams2(),

							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0, String arg1) {
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									try {
										JSONObject jsonObject = new JSONObject(arg0.result);

										int code = jsonObject.getInt("code");

										if (code == 200) {

											JSONObject jsonObject2 = jsonObject.getJSONObject("data");

											// Stored in the field so onActivityResult can later
											// check it.
											state = jsonObject2.getInt("state");

											// 0 sign up, 1 pay then record, 2 upload, 3 under
											// review, 4 already entered; any other value leaves
											// the button unchanged.
											switch (state) {
											case 0:
												handler.sendEmptyMessage(DIDENT_SIGN_UP);
												break;
											case 1:
												handler.sendEmptyMessage(DIDENT_PAY);
												if (needGoToPay) {
													// Non-cancelable dialog: "去缴费" opens payment for
													// this contest and "取消" only closes it.
													AlertDialog.Builder builder = new AlertDialog.Builder(RaceDetailActivity.this);
													builder.setTitle("提示").setMessage("缴纳比赛费用后即可完成视频上传")
															.setCancelable(false).setPositiveButton("去缴费", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															Intent intent = new Intent(context, PayRaceActivity.class);
															intent.putExtra(RACE_ITEM_ID, raceItem.getId());
															startActivity(intent);
														}
													}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													}).show();
												}
												break;
											case 2:
												handler.sendEmptyMessage(DIDENT_UPLOAD_WORKS);
												// Sends a recording that is waiting to the upload
												// screen with the contest id, then clears the path
												// so it opens once per recording.
												if(!videoFilePath.equals("")){
													Intent intent = new Intent(context,VideoUpLoadActivity.class);
													// 任务id固定为154
													intent.putExtra("taskid", "154");
													intent.putExtra("title", "");
													intent.putExtra("path", videoFilePath);
													intent.putExtra("matchid", raceItem.getId());
													startActivityForResult(intent, 599);
													videoFilePath = "";
												}
												break;
											case 3:
												handler.sendEmptyMessage(DIDENT_PASS_CHECK);
												break;
											case 4:
												handler.sendEmptyMessage(HAVE_JOINED_RACE);
												break;
											default:
												break;
											}

										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
			}
		};
		myHandler.post(runnable3);

	}

	/**
	 * match_view takes the contest id as "id", unlike the other requests, which use "match_id".
	 */
	private RequestParams makeParams() {

		RequestParams params = new RequestParams();

		// 当前赛事的id
		params.addQueryStringParameter("id", raceItem.getId());

		return params;
	}

	private RequestParams makeParams2() {

		RequestParams params = new RequestParams();

		// The user's token with a fixed suffix appended is MD5-hashed and sent with the contest
		// id.
		params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
		params.addQueryStringParameter("match_id", raceItem.getId());

		return params;
	}

	/**
	 * Same content as makeParams4; each request gets its own params object.
	 */
	private RequestParams makeParams3() {

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("match_id", raceItem.getId());

		return params;
	}

	private RequestParams makeParams4() {

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("match_id", raceItem.getId());

		return params;
	}

	/**
	 * Reloads state, banner, judges, works and videos when the user returns, for example from
	 * sign-up, payment or upload.
	 */
	@Override
	protected void onRestart() {
		getData();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown and banner tick, then quits the background looper so no posted work
		// runs after the activity is gone.
		countdownUtils.stopCountdown();
		handler.removeCallbacks(runnable2);// 停止轮播
		handlerThread.quit();
		super.onDestroy();
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A huge page count makes the banner look endless; instantiateItem maps each page to a
			// real URL.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Maps the virtual page to a URL index: with 3 URLs, page 7 gives 1. A negative
			// remainder is shifted up, so -1 gives 2.
			position %= imgUrls.size();
			if (position < 0) {
				position = imgUrls.size() + position;

			}

			ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.img_item, null);

			ViewParent vp = imageView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(imageView);
			}

			/*
			 * 使用imageLoader 设置图片
			 */
			ImageLoader.getInstance().displayImage(imgUrls.get(position), imageView, ImageLoaderUtils.showPicOptions);

			// The view is both the page's content and its key, which isViewFromObject checks by
			// identity.
			container.addView(imageView);

			return imageView;
		}
	}

	/**
	 * 自定义ViewPager, 宽为屏幕宽, 高为屏幕宽的0.4倍
	 */
	public class MyViewPager extends ViewPager {

		public MyViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyViewPager(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Children are measured with unspecified height, but the final size is set only
				// from displayWidth below.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int h = child.getMeasuredHeight();
				if (h > height)
					height = h;
			}

			// Height is exactly 0.4 of displayWidth, rounded: a 1080-pixel width gives 432, and
			// the width is set to displayWidth exactly.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(displayWidth * 0.4f), MeasureSpec.EXACTLY);

			super.onMeasure(MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * 当前视频播放完毕后, 循环播放下一个官方视频
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		// Playback starts only after a non-empty officialVideos list, so this count is positive
		// here.
		int videoCount = officialVideos.size(); // 视频的数量

		/*
		 * playingVideoPosition 是之前播放过的视频, +1对应下一个;
		 * 对视频数量取余, 保证不会数组越界
		 */
		path = officialVideos.get((++playingVideoPosition) % videoCount)[1]; // 将下一个视频的地址置为播放源
		// Sends checkWifi to the branch that plays path.
		itemClick = true; // itemClick标志位置为true

		// 判断是否wifi, 并尝试播放
		checkWifi();

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// After a seek, the player stops if isPlaying is false and resumes if it is true.
		if (!isPlaying)
			mp.stop();
		if (isPlaying) {
			mp.start();// 判断如果是播放状态并且调用了onSeekComplete那么开始播放
		}
	}

	/*
	 * 录制完成后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case VITAMIO_RECORD_REQ_CODE:// 拍摄的回调
			// A cancelled recording leaves videoFilePath unchanged.
			if (resultCode == RESULT_OK) {
				videoFilePath = data.getStringExtra("VIDEO_PATH");
				// Only state 1 (not paid) re-queries with the payment prompt; in other states the
				// path waits for a later state-2 response to open the upload screen.
				if (state == 1) {
					getUserRaceState(true);// 传递参数,弹出缴费提示
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查是否使用wifi, 非wifi时先弹出提示再播放
	 */
	private void checkWifi() {

		// 是否已开始播放
		started = intent.getBooleanExtra("started", false);

		// An intent with "started" true plays at once with no WiFi prompt; otherwise itemClick
		// picks path or currentPath, and off WiFi a dialog asks first, where cancelling plays
		// nothing.
		if (started) {
			play();
		} else if (itemClick) {
			// 首先将开关置为false
			itemClick = false;

			isWifi = IsWifi.isWifi(context);
			if (isWifi) {

				play(path);

			} else if (!isWifi) {

				CustomDialog.Builder dialog = new CustomDialog.Builder(this);
				dialog.setTitle("未连接Wifi");
				dialog.setMessage("您当前未连接WiFi网络,继续使用将会产生较大流量");
				dialog.setPositiveButton("确定播放", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						play(path);
					}
				});

				dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.create().show();

			}
		} else {
			isWifi = IsWifi.isWifi(context);
			if (isWifi) {
				play();
			} else if (!isWifi) {

				CustomDialog.Builder dialog = new CustomDialog.Builder(this);
				dialog.setTitle("未连接Wifi");
				dialog.setMessage("您当前未连接WiFi网络,继续使用将会产生较大流量");
				dialog.setPositiveButton("确定播放", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						play();
					}
				});

				dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.create().show();

			}
		}

	}

	// 播放当前视频
	private void play() {
		rl_video.setVisibility(View.VISIBLE);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		final FrameLayout videoFrame = (FrameLayout) findViewById(R.id.rl_video);
		// A "callback" extra means resuming: it plays the intent's "path", seeks to
		// "VideoPosition" and takes isPlaying from "IsPlaying". No completion or prepared listener
		// is set in this branch.
		if (intent.getStringExtra("callback") != null) {
			mVideoView.setVideoPath(intent.getStringExtra("path"));
			MediaController playControls = (MediaController) findViewById(R.id.mc_video_play);
			MediaController mc = new MediaController(context, true, playControls);

			mc.setAnchorView(mVideoView);
			mVideoView.setMediaController(mc);
			mc.hide();
			// Overwritten two lines down by the "IsPlaying" extra, which defaults to false.
			isPlaying = true;
			videoPosition = intent.getLongExtra("VideoPosition", 0);
			isPlaying = intent.getBooleanExtra("IsPlaying", false);
			mVideoView.seekTo(videoPosition);
		} else {

			mVideoView.setVideoPath(currentPath); // 这里使用的是 currentPath 这个成员变量
			MediaController playControls = (MediaController) findViewById(R.id.mc_video_play);
			MediaController mc = new MediaController(context, true, playControls);

			mc.setAnchorView(mVideoView);
			mVideoView.setMediaController(mc);
			mc.hide();
			mVideoView.setOnCompletionListener(RaceDetailActivity.this);
			mVideoView.setOnSeekCompleteListener(RaceDetailActivity.this);
			isPlaying = true;

			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

					int videoHeight = mp.getVideoHeight();

					int videoWidth = mp.getVideoWidth();

					// Frame height keeps the video's aspect at full screen width: a 1280x720 video
					// on a 1080-pixel screen gives 1080*720/1280 = 607 after integer division.
					// Multiplying before dividing keeps that precision.
					android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							DeviceInfoUtils.getScreenWidth(context) * videoHeight / videoWidth);
					videoFrame.setLayoutParams(params);
					if (!isPlaying) {
						mp.stop();
					} else
						mp.setPlaybackSpeed(1.0f);
				}
			});
		}
		// Marks playback as begun, though checkWifi reloads this flag from the intent before using
		// it.
		started = true;
	}

	// 播放指定地址的视频
	private void play(String path) {
		rl_video.setVisibility(View.VISIBLE);

		final FrameLayout videoFrame = (FrameLayout) findViewById(R.id.rl_video);
		// Switches the already bound VideoView to the given URL; used for the next official video
		// after a completion.
		mVideoView.setVideoPath(path);
		MediaController playControls = (MediaController) findViewById(R.id.mc_video_play);
		MediaController mc = new MediaController(context, true, playControls);
		mc.setAnchorView(mVideoView);
		mVideoView.setMediaController(mc);
		mc.hide();
		mVideoView.setOnCompletionListener(RaceDetailActivity.this);
		mVideoView.setOnSeekCompleteListener(RaceDetailActivity.this);
		isPlaying = true;

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				int videoHeight = mp.getVideoHeight();
				int videoWidth = mp.getVideoWidth();

				// Same aspect-ratio sizing as play(): screen width times video height divided by
				// video width.
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						DeviceInfoUtils.getScreenWidth(context) * videoHeight / videoWidth);
				videoFrame.setLayoutParams(params);
				if (!isPlaying) {
					mp.stop();
				} else
					mp.setPlaybackSpeed(1.0f);
			}
		});
		started = true;
	}
}
