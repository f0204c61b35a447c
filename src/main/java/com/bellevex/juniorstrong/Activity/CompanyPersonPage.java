/*
 * Shows one company's page: it fetches the company's name, intro and recorded videos, lists the
 * videos under a header, and plays one in a Vitamio VideoView. onCreate runs initData, initViews
 * and getData in that order. getData posts the request onto a background HandlerThread; the
 * success callback fills the static comVideoList and sends messages to the handler field, which
 * builds the adapter, sets the title and starts the first video through checkWifi. Each video is a
 * String array: 0 title, 1 time, 2 picture, 3 url, 4 task id, 5 comments, 6 views, 7 likes, 8
 * shares. When a video finishes, the next one in the list plays, wrapping from the last entry back
 * to the first.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.bellevex.juniorstrong.MyViews.CustomDialog;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.DeviceInfoUtils;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.IsWifi;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.Utils.UMShareServices;
import com.bellevex.juniorstrong.bean.SupportBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业大咖详情
 * 
 */
public class CompanyPersonPage extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

	private ImageView iv_video_head;
	private TextView tv_video_username, tv_title_text, viewNumTv, zanNumTv,
			reviewNumTv, allScreen, tv_detail;
	/**
	 * Static so the static setShareNumAdd1 can update it. It therefore points at the views of the
	 * most recently created instance.
	 */
	private static TextView shareNumTv;
	private ListView lv;
	private Context context;
	private LinearLayout mBack, ib_video_redpaper;
	private Intent intent;
	private VideoView mVideoView;
	private boolean isWifi;
	private RelativeLayout promot_dialog;

	/**
	 * Static for the same reason as shareNumTv; initData replaces it with a fresh list each time
	 * the activity is created.
	 */
	private static List<String[]> comVideoList; // 企业录播视频的集合
	private static BaseAdapter baseAdapter;
	private String comId, name, logoUrl = "", about, uid; // 企业id,名称，头像，简介
	private String path = "";
	private HandlerThread handlerThread;
	private Handler myHandler;
	private Runnable runnable1;
	/**
	 * Index into comVideoList. onCompletion increments it without bound, so readers take it modulo
	 * the list size.
	 */
	private static int playingVideoPosition; // 当前正在播放的视频的位置
	/**
	 * started is overwritten from the launching intent at the start of each checkWifi call, and
	 * play sets it to true afterwards.
	 */
	private boolean started, isPlaying ; // 判断该activity是否执行了onCreate 判断视频是否开始播放
	/**
	 * Set just before checkWifi so that it plays the path field; checkWifi resets it.
	 */
	private boolean itemClick;
	private long videoPosition;
	private UMShareServices umShareServices;
	private UserInfo userInfo = UserInfo.sharedUserInfo();

	/**
	 * Message codes handled by the handler built in setHandler.
	 */
	final private int FINISH_GET_COMINF = 1, HAVE_NO_DATA = 2,
			SET_TITLE_AND_ABOUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the Vitamio libraries are not ready, stop here: no views, data or background thread
		// are set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_company_person_page);
		initData();
		initViews();
		getData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		context = this;
		umShareServices = new UMShareServices(context);
		intent = getIntent();
		logoUrl = intent.getStringExtra("logoUrl");
		comId = intent.getStringExtra("comId");

		// Gives myHandler its own looper so getData's request setup runs off the main thread;
		// onDestroy quits it.
		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());
		// The static list and index are reset because they outlive earlier instances of the
		// activity.
		comVideoList = new ArrayList<String[]>();
		playingVideoPosition = 0;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		// 配置activity
		lv = (ListView) findViewById(R.id.lv);
		mBack = (LinearLayout) findViewById(R.id.ll_title_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CompanyPersonPage.this.finish();
			}
		});

		// 给Lv headview
		View headerView = LayoutInflater.from(context).inflate(
				R.layout.header_my_company_personpage, null);
		// The header becomes list position 0, so onItemClick subtracts one to reach the matching
		// comVideoList entry.
		lv.addHeaderView(headerView);

		viewNumTv = (TextView) findViewById(R.id.viewNumTv);
		zanNumTv = (TextView) findViewById(R.id.zanNumTv);
		reviewNumTv = (TextView) findViewById(R.id.reviewNumTv);
		shareNumTv = (TextView) findViewById(R.id.shareNumTv);
		tv_video_username = (TextView) findViewById(R.id.tv_video_username);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		ib_video_redpaper = (LinearLayout) findViewById(R.id.ib_video_redpaper);
		promot_dialog = (RelativeLayout) findViewById(R.id.promot_dialog);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		iv_video_head = (ImageView) findViewById(R.id.iv_video_head);
	}

	/**
	 * 对视频操作的方法
	 * 
	 * @param view
	 */
	public void operateVideo(View view) {
		// This guard also keeps the modulo operations below from dividing by zero.
		if (comVideoList.size() == 0) {
			Toast.makeText(this, "该企业未上传视频", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (view.getId()) {
		case R.id.ib_video_share:
			// The modulo keeps the index in range. For example, with 3 videos and
			// playingVideoPosition 4, entry 1 is shared.
			String[] videoInfo = comVideoList.get(playingVideoPosition
					% comVideoList.size());
			String taskid = videoInfo[4];
			String logo = videoInfo[2];
			String detail = videoInfo[0];
			umShareServices.ShareVideo2(taskid, logo, name, detail);
			break;

		case R.id.ib_video_support:
			// Users who are not logged in are sent to the login screen and no request is made.
			if (!userInfo.isLogin()) {
				ToastUtil.longToast(context, "请先登录");
				Intent intent = new Intent(context, ActivityLogin.class);
				startActivity(intent);
				break;
			}
			RequestParams params = new RequestParams();
			// The token is sent as the MD5 of the user's token joined with a fixed suffix.
			params.addBodyParameter("token",
					MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
			// uid comes from the company data that getData stored.
			params.addBodyParameter("id", uid);
			params.addBodyParameter("taskid",
					comVideoList.get(playingVideoPosition % comVideoList.size())[4]);
			// On success, uploadMethod raises the like count shown in the header and in the list.
			uploadMethod(params, "https://www.videoapp.example/index.php/port/zan/new_create");

			break;
		case R.id.ib_video_review:
			Intent intent = new Intent();
			intent.putExtra("taskid",
					comVideoList.get(playingVideoPosition % comVideoList.size())[4]);
			intent.setClass(context, VideoDiaplayActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取服务器数据
	 */
	private void getData() {
		// HttpUtils.send is itself asynchronous; the runnable only builds and starts the request
		// on the background looper.
		runnable1 = new Runnable() {
			public void run() {
				HttpUtils http = new HttpUtils();
				http.configTimeout(8000);
				http.configRequestThreadPoolSize(10);
				// A cache expiry of 0 makes every visit fetch fresh data.
				http.configCurrentHttpCacheExpiry(0);
				http.configResponseTextCharset("UTF-8");
				http.send(HttpRequest.HttpMethod.GET,
						"https://www.videoapp.example/index.php/port/ordinary_user_Ent/msg_vod_page",
						makeParams(), new RequestCallBack<String>() {

							// Failure is ignored, so the list stays empty and no message is sent.
							public void onFailure(HttpException arg0,
									String arg1) { // 访问服务器失败执行的方法
							}

							/**
							 * 服务器存在返回值 执行的方法
							 */
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jsonObject = new JSONObject(
											arg0.result);
									JSONObject jsonObject1 = jsonObject
											.getJSONObject("data");

									// These fields are read before the code check, so the title is
									// set even when code is not 200. A missing key throws
									// JSONException, and then no message is sent at all.
									name = jsonObject1.getString("name");
									about = jsonObject1.getString("about");
									uid = jsonObject1.getString("uid");
									handler.sendEmptyMessage(SET_TITLE_AND_ABOUT);

									if (jsonObject.getInt("code") == 200) { // 转换Json数据
										JSONArray jsonArray = jsonObject1
												.getJSONArray("vod");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject2 = jsonArray
													.getJSONObject(i);
											String ttitle = jsonObject2
													.getString("ttitle");
											String ptime = jsonObject2
													.getString("ptime");
											String vpic = jsonObject2
													.getString("vpic");
											String vurl = jsonObject2
													.getString("vurl");
											String utid = jsonObject2
													.getString("utid");
											String comment = jsonObject2
													.getString("comment");// 评论数
											String view = jsonObject2
													.getString("view");// 观赏量
											String zanhits = jsonObject2
													.getString("zanhits");// 赞数
											String share = jsonObject2
													.getString("share");// 分享量
											// The array order defines the indices used by the
											// adapter, setIsPlayingVideoInfo and the like and
											// share counters.
											comVideoList.add(new String[] { ttitle,
													ptime, vpic, vurl, utid,
													comment, view, zanhits, share });
										}
										// 发送消息完成解析json数据
										handler.sendEmptyMessage(FINISH_GET_COMINF);

									} else {
										// 发送消息没有返回值
										handler.sendEmptyMessage(HAVE_NO_DATA);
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
	 * 访问服务器携带的参数
	 * 
	 * @return
	 */
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cid", comId);
		// Asks for page 1 with a count of 100, so only that one page of videos is ever loaded.
		params.addQueryStringParameter("page", "1");
		params.addQueryStringParameter("count", "100");
		return params;
	}

	/***
	 * 判断网络环境 是否WiFi 不是则用Dialog实现
	 */
	private void checkWifi() {
		// When started is true and no item was clicked, the activity was launched with started
		// set, so play() runs with no Wifi prompt.
		started = intent.getBooleanExtra("started", false);
		if (started && !itemClick) {
			play();
		} else if (itemClick) {
			itemClick=false;
			isWifi = IsWifi.isWifi(context);
			if (isWifi) {
				play(path);
			} else if (!isWifi) {
				CustomDialog.Builder dialog = new CustomDialog.Builder(this);
				dialog.setTitle("未连接Wifi");
				dialog.setMessage("您当前未连接WiFi网络,继续使用将会产生较大流量");
				dialog.setPositiveButton("确定播放",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								play(path);
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		} else {
			// First playback after loading plays currentPath, with the same Wifi confirmation.
			isWifi = IsWifi.isWifi(context);
			if (isWifi) {
				play();
			} else if (!isWifi) {
				CustomDialog.Builder dialog = new CustomDialog.Builder(this);
				dialog.setTitle("未连接Wifi");
				dialog.setMessage("您当前未连接WiFi网络,继续使用将会产生较大流量");
				dialog.setPositiveButton("确定播放",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								play();
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		}
	}

	/**
	 * 视频播放
	 */
	private void play() {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		final FrameLayout fm = (FrameLayout) findViewById(R.id.rl_video);
		// A "callback" extra means playback resumes from the intent's path and position instead of
		// currentPath.
		if (intent.getStringExtra("callback") != null) {
			mVideoView.setVideoPath(intent.getStringExtra("path"));
			MediaController lp = (MediaController) findViewById(R.id.mc_video_play);
			MediaController mc = new MediaController(context, true, lp);
			mc.setAnchorView(mVideoView);
			mVideoView.setMediaController(mc);
			mc.hide();
			isPlaying = true;
			allScreen = (TextView) mc
					.findViewById(R.id.mediacontroller_allscreen);

			videoPosition = intent.getLongExtra("VideoPosition", 0L);
			// isPlaying is replaced by the playing state carried in the intent.
			isPlaying = intent.getBooleanExtra("IsPlaying", false);
			mVideoView.seekTo(videoPosition);
			allScreen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Full-screen mode receives the playing state, position, path and logo, and
					// this activity then finishes.
					Intent intent = new Intent(context, FullScreenVideoActivity.class);
					intent.putExtra("IsPlaying", mVideoView.isPlaying());
					intent.putExtra("VideoPosition",
							mVideoView.getCurrentPosition());
					intent.putExtra("taskid", comId);
					intent.putExtra("VideoPath", getIntent().getStringExtra("path"));
					intent.putExtra("isCompany", true);
					intent.putExtra("logoUrl", logoUrl);
					intent.putExtra("started", started);
					startActivityForResult(intent, 251);
					finish();
				}
			});

		} else {

			// currentPath holds the first video's url, set when the list finishes loading.
			mVideoView.setVideoPath(currentPath);
			MediaController lp = (MediaController) findViewById(R.id.mc_video_play);
			MediaController mc = new MediaController(context, true, lp);
			mc.setAnchorView(mVideoView);
			mVideoView.setMediaController(mc);
			mc.hide();
			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnSeekCompleteListener(this);

			isPlaying = true;
			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							// The frame's height keeps the video's aspect ratio at full screen
							// width. For example, a 1080 px wide screen and a 1280x720 video give
							// 1080*720/1280 = 607 px, using integer division.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									DeviceInfoUtils.getScreenWidth(context)
											* mediaPlayer.getVideoHeight()
											/ mediaPlayer.getVideoWidth());
							fm.setLayoutParams(params);

							// isPlaying decides whether the prepared player stops or plays at
							// normal speed.
							if (!isPlaying) {
								mediaPlayer.stop();
							} else {
								mediaPlayer.setPlaybackSpeed(1f);
							}
						}

					});
			allScreen = (TextView) mc
					.findViewById(R.id.mediacontroller_allscreen);
			allScreen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, FullScreenVideoActivity.class);
					intent.putExtra("IsPlaying", mVideoView.isPlaying());
					intent.putExtra("VideoPosition",
							mVideoView.getCurrentPosition());
					intent.putExtra("taskid", comId);
					intent.putExtra("VideoPath", currentPath);
					intent.putExtra("isCompany", true);
					intent.putExtra("logoUrl", logoUrl);
					intent.putExtra("started", started);
					startActivityForResult(intent, 251);
					finish();
				}
			});
		}

		// Marks that playback has been set up at least once.
		started = true;
	}

	/**
	 * 播放指定路径的视频
	 */
	private void play(String path) {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		final FrameLayout fm = (FrameLayout) findViewById(R.id.rl_video);
		mVideoView.setVideoPath(path);
		MediaController lp = (MediaController) findViewById(R.id.mc_video_play);
		MediaController mc = new MediaController(context, true, lp);
		mc.setAnchorView(mVideoView);
		mVideoView.setMediaController(mc);
		mc.hide();
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnSeekCompleteListener(this);
		isPlaying = true;

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DeviceInfoUtils.getScreenWidth(context)
								* mediaPlayer.getVideoHeight()
								/ mediaPlayer.getVideoWidth());
				fm.setLayoutParams(params);
				if (!isPlaying) {
					mediaPlayer.stop();
				} else {
					mediaPlayer.setPlaybackSpeed(1f);
				}
			}

		});
		allScreen = (TextView) mc.findViewById(R.id.mediacontroller_allscreen);
		allScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FullScreenVideoActivity.class);
				intent.putExtra("IsPlaying", mVideoView.isPlaying());
				intent.putExtra("VideoPosition", mVideoView.getCurrentPosition());// 得到当前播放的毫秒数，如果没有开始的话，返回0
				intent.putExtra("taskid", comId);
				intent.putExtra("VideoPath", path);
				intent.putExtra("isCompany", true);
				intent.putExtra("logoUrl", logoUrl);
				intent.putExtra("started", started);
				startActivityForResult(intent, 251);
				finish();
			}
		});
		started = true;
	}

	/**
	 * 视频播放完毕自动播放下一个视频
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		// 切换到下一个视频的信息
		setIsPlayingVideoInfo((playingVideoPosition + 1) % comVideoList.size());

		path = comVideoList.get(++playingVideoPosition % comVideoList.size())[3];
		// Routes checkWifi to play(path), so moving to the next video also gets a Wifi prompt.
		itemClick=true;
		checkWifi();
	}

	/**
	 * url of the first video, used by play() with no arguments.
	 */
	private String currentPath = "";

	/*
	 * 处理数据加载结果的Handler
	 */

	private void setHandler() {
		// Built during construction by the instance initializer below, so it exists before
		// getData's callback can send messages.
		handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case FINISH_GET_COMINF:
					// The adapter reads comVideoList directly, so notifyDataSetChanged shows the
					// like and share counts edited in place.
					baseAdapter = new BaseAdapter() {

						public View getView(int position, View convertView,
								ViewGroup parent) {
							ViewHolder viewHolder = null;
							// Inflates and caches child views only for new rows; recycled rows
							// reuse the holder stored in the tag.
							if (convertView == null) {
								viewHolder = new ViewHolder();
								convertView = LayoutInflater.from(context)
										.inflate(
												R.layout.item_videocard_withid,
												null);
								viewHolder.mHead = (ImageView) convertView
										.findViewById(R.id.iv_videoitem_logo);
								viewHolder.mVideoName = (TextView) convertView
										.findViewById(R.id.tv_videoitem_name);
								viewHolder.mVideoSignature = (TextView) convertView
										.findViewById(R.id.tv_videoitem_signature);
								viewHolder.mVideoUptime = (TextView) convertView
										.findViewById(R.id.tv_videoitem_uptime);
								viewHolder.tv_video_temperature = (TextView) convertView
										.findViewById(R.id.tv_video_temperature);
								viewHolder.viewNumTv = (TextView) convertView
										.findViewById(R.id.viewNumTv); // 观看量
								viewHolder.zanNumTv = (TextView) convertView
										.findViewById(R.id.zanNumTv); // 赞数
								viewHolder.shareNumTv = (TextView) convertView
										.findViewById(R.id.shareNumTv);
								viewHolder.videoUrl = (TextView) convertView
										.findViewById(R.id.videoUrl);
								convertView.setTag(viewHolder);
							} else {
								viewHolder = (ViewHolder) convertView.getTag();
							}

							// ListView passes adapter positions here, which exclude the header, so
							// no offset is needed.
							String[] comInfo = comVideoList.get(position);
							viewHolder.mVideoName.setText(comInfo[0]);// 视频名

							viewHolder.mVideoUptime.setText(comInfo[1]); // 视频时间
							ImageLoader.getInstance().displayImage(comInfo[2],
									viewHolder.mHead,
									ImageLoaderUtils.showPicOptionsVideoImg);
							viewHolder.videoUrl.setText(comInfo[3]);

							viewHolder.tv_video_temperature.setText(comInfo[5]);
							viewHolder.viewNumTv.setText(comInfo[6]);
							viewHolder.zanNumTv.setText(comInfo[7]);
							viewHolder.shareNumTv.setText(comInfo[8]);

							return convertView;
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						public Object getItem(int position) {
							return comVideoList.get(position);
						}

						@Override
						public int getCount() {

							return comVideoList.size();
						}

						final class ViewHolder {
							public ImageView mHead;
							public TextView mVideoName;
							public TextView mVideoSignature;
							public TextView mVideoUptime;
							public TextView videoUrl;
							public TextView tv_video_temperature;
							public TextView viewNumTv, zanNumTv, shareNumTv;

						}
					};
					lv.setAdapter(baseAdapter);

					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 位置0是headview
							if (position < 1) {
								return;
							}
							playingVideoPosition = position - 1;
							path = comVideoList.get(position - 1)[3];
							setIsPlayingVideoInfo(position - 1);
							itemClick=true;
							checkWifi();
						}
					});
					// Auto-plays the first video only when the list is not empty.
					if (!comVideoList.isEmpty()) {
						setIsPlayingVideoInfo(0);
						currentPath = comVideoList.get(0)[3];
						checkWifi();
					}
					break;

				case SET_TITLE_AND_ABOUT:
					tv_title_text.setText(name);
					ib_video_redpaper.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An empty intro shows a toast instead of the overlay.
							if (!about.equals("")) {
								tv_detail.setText(about);
								promot_dialog.setVisibility(View.VISIBLE);
								// Tapping the overlay hides it again.
								promot_dialog
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												promot_dialog
														.setVisibility(View.GONE);
											}
										});
							} else {
								Toast.makeText(CompanyPersonPage.this,
										"该企业暂无简介", Toast.LENGTH_SHORT)
										.show();
							}

						}
					});
					// logoUrl comes from the launching intent, not from the server response.
					ImageLoader.getInstance().displayImage(logoUrl,
							iv_video_head,
							ImageLoaderUtils.showPicOptionsVideoImg);
					break;
				case HAVE_NO_DATA:
					// With no data, the list shows only its header.
					lv.setAdapter(null);
					break;

				default:
					break;
				}
			}

		};
	}

	private Handler handler;
	{
		// Runs at construction, before onCreate, so handler is never null when messages arrive.
		setHandler();
	}

	/**
	 * seek完毕之后的方法
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Completing a seek starts or stops playback according to isPlaying.
		if (!isPlaying) {
			mp.stop();
		}
		if (isPlaying) {
			mp.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出加载数据的线程
		if (handlerThread != null)
			handlerThread.quit();
	}

	/**
	 * 维护顶部的信息
	 * 
	 * @param playingVideoPosition
	 */
	private void setIsPlayingVideoInfo(int playingVideoPosition) {
		// The index must already be in range; callers pass a list index or a value taken modulo
		// the size.
		String[] videoInfo = comVideoList.get(playingVideoPosition);
		tv_video_username.setText(videoInfo[0]);
		viewNumTv.setText(videoInfo[6]);
		zanNumTv.setText(videoInfo[7]);
		reviewNumTv.setText(videoInfo[5]);
		shareNumTv.setText(videoInfo[8]);

	}

	/**
	 * 点赞方法
	 * 
	 * @param params
	 *            请求参数
	 * @param uploadHost
	 *            点赞地址
	 */
	private void uploadMethod(RequestParams params, String uploadHost) {

		HttpUtils http = new HttpUtils();
		http.configTimeout(8000);
		http.configResponseTextCharset("UTF-8");
		http.configRequestThreadPoolSize(10);
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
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
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// SupportBean carries the server's code and message.
						Gson json = new Gson();
						SupportBean bean = json.fromJson(arg0.result,
								SupportBean.class);
						if (bean.getCode() == 200) {

							// 赞数加1
							zanNumTv.setText(""
									+ (Integer.parseInt(zanNumTv.getText()
											.toString()) + 1));
							comVideoList.get(playingVideoPosition
									% comVideoList.size())[7] = ""
									+ (Integer.parseInt(comVideoList
											.get(playingVideoPosition
													% comVideoList.size())[7]) + 1);
							baseAdapter.notifyDataSetChanged();

						}
						// The server's message is shown whether the like succeeded or not.
						ToastUtil.shortToast(getApplicationContext(),
								bean.getMessage());
					}
				});
	}

	/**
	 * 分享成功后分享量自动加1
	 */
	public static void setShareNumAdd1() {

		// Static so callers elsewhere can raise the share count without an instance. It acts on
		// whatever static views and list the last created page left behind.
		shareNumTv.setText(""
				+ (Integer.parseInt(shareNumTv.getText().toString()) + 1));
		comVideoList.get(playingVideoPosition % comVideoList.size())[8] = ""
				+ (Integer.parseInt(comVideoList.get(playingVideoPosition
						% comVideoList.size())[8]) + 1);
		baseAdapter.notifyDataSetChanged();
	}
}
