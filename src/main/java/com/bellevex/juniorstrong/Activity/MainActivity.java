/*
 * Hosts the app's main screen: a five-page ViewPager of fragments, kept in step with a radio
 * group, a row of navigation buttons and a title bar. onCreate runs initData (which builds the
 * worker handler and the fragment and button lists) before initViews (which fills and wires them),
 * then builds the token query parameters and checks a first-run preference. Page selection in any
 * form ends in changeNaviColor, which restyles the bottom bar and title for that index. A camera
 * button, shown only on page 2, leads to login or to a help screen, then a recorder, then an
 * upload screen, chained through onActivityResult. onRestart reacts to one-shot static flags set
 * elsewhere to start recording or jump to page 4.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.bellevex.juniorstrong.Application.APPConfig;
import com.bellevex.juniorstrong.Application.MyApplication;
import com.bellevex.juniorstrong.Fragment.Fragment4;
import com.bellevex.juniorstrong.Fragment.FragmentHome;
import com.bellevex.juniorstrong.Fragment.FragmentMine;
import com.bellevex.juniorstrong.Fragment.FragmentRace;
import com.bellevex.juniorstrong.Fragment.FragmentTemperature;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.AnimationUtil;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.Utils.UMShareServices;
import com.bellevex.juniorstrong.bean.GiftPackageBean;
import com.bellevex.juniorstrong.bean.GiftPackageList;
import com.bellevex.juniorstrong.bean.UserInfo;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Holds the five fragments; its page index matches the positions in rbtnList and fragmentList.
	 */
	private ViewPager vpager;
	/**
	 * Radio buttons in page order: 0 personal center, 1 main, 2 home, 3 contact list, 4 chat
	 * history. Created in initData and filled in initViews.
	 */
	private List<RadioButton> rbtnList;
	/**
	 * Fragments in page order: 0 mine, 1 temperature, 2 home, 3 fragmentFound, 4 race.
	 */
	private List<Fragment> fragmentList;
	private RadioButton mHome, mChatHistory, mMain, mContactList,
			mPersonalCenter;
	private TextView navigateTv1, navigateTv2, navigateTv3, navigateTv4,
			navigateTv5, tv_title_text;
	private FragmentTransaction ft;
	private HandlerThread handlerThread;
	/**
	 * Posts work to handlerThread's looper, so it runs off the UI thread.
	 */
	private Handler myHandler;
	private ImageView navigateImg1, navigateImg2, navigateImg3, navigateImg4,
			navigateImg5, cameraIv, iv_navigation_searchbtn;
	private LinearLayout navigateBtn1, navigateBtn2, navigateBtn3,
			navigateBtn4, navigateBtn5;
	private RelativeLayout title_bar;

	private UserInfo userInfo;
	/**
	 * Set in onCreate only when a token of at least two characters exists and the user is logged
	 * in; otherwise null, and getGiftPackageMsg sends no query parameters.
	 */
	private RequestParams myparams; // 向服务器端传输的数据的封装参数
	private Runnable runnable1;
	/**
	 * Screen size in pixels, written in onCreate and public static so other classes can read it
	 * without a reference to this activity.
	 */
	public static int displayWidth;
	public static int displayHeight;

	private RadioGroup mRg;
	/**
	 * 消息数字文本
	 */
	private TextView messageNumTv;
	private Button btn_title_right;
	private UMShareServices umShareServices;
	private String token;
	private ImageView helpImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Registers this instance with the application object so other code can reach the running
		// main screen.
		MyApplication myApplication = (MyApplication) this
				.getApplicationContext();
		myApplication.mainActivity = this;

		// initData has to run first: initViews adds to rbtnList and hands fragmentList to the
		// adapter, and myHandler below is created there.
		initData();
		initViews(); // 初始化视图

		runnable1 = new Runnable() {

			@Override
			public void run() {
				// Runs on the background handler thread, keeping the player-library check off the
				// UI thread.
				Vitamio.isInitialized(MainActivity.this);
			}
		};
		myHandler.post(runnable1);

		userInfo = UserInfo.sharedUserInfo();
		token = userInfo.getToken();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;

		// A token shorter than two characters counts as absent, so no parameters are built for it.
		if (token != null && token.length() >= 2 && userInfo.isLogin()) {
			myparams = makeParams();
		} else {
			myparams = null;
		}

		// Called after myparams is set, because the help-image path may call getGiftPackageMsg at
		// once.
		helpImage();//判断是否为第一次运行
	}

	/**
	 * Reads the "isSoupon" flag from the "fristrun" preferences; it defaults to true, so a fresh
	 * install shows the help overlay. The gift request waits until the overlay is tapped; on later
	 * launches the flag is false and the request goes out at once.
	 */
	private void helpImage() {
		helpImageView = (ImageView) findViewById(R.id.prompt_mainactivity);
		SharedPreferences preferences_fristrun = getSharedPreferences(
				"fristrun", Context.MODE_PRIVATE);
		Boolean isSoupon = preferences_fristrun
				.getBoolean("isSoupon", true);
		
		if(isSoupon){
			helpImageView.setVisibility(View.VISIBLE);
		}else{
			helpImageView.setVisibility(View.GONE);
			getGiftPackageMsg();
		}
		
		helpImageView
		.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helpImageView.setVisibility(View.GONE);
				SharedPreferences preferences_fristrun = getSharedPreferences(
						"fristrun", Context.MODE_PRIVATE);
				// commit writes the flag synchronously, so the overlay stays hidden from the next
				// launch on.
				SharedPreferences.Editor sharedata = preferences_fristrun.edit();
				sharedata.putBoolean("isSoupon", false);
				sharedata.commit();
				
				getGiftPackageMsg();
				
			}
		});

}
	/**
	 * 获取礼包信息
	 */
	public void getGiftPackageMsg(){
		
		// Fetches gift packages with an 8000 ms timeout and a cache expiry of 0, so each call goes
		// to the server instead of a cached copy. For codes 200, 201 and 202 the body is parsed
		// with Gson and one BigPresentDialogActivity is started per package. Code 401 shows a
		// login toast; any other code does nothing.
		HttpUtils http = new HttpUtils();
		http.configTimeout(8000);
		http.configRequestThreadPoolSize(10);
		http.configCurrentHttpCacheExpiry(0);
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.app-server.example/index.php/port/gift_feed/receive_package_one",
				myparams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(MainActivity.this, "网络请求失败，请查看你的网络连接！",
								Toast.LENGTH_SHORT).show();
					}

					@SuppressWarnings("unused")
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// The status code is read with org.json first; the typed Gson parse
							// only happens for the success codes.
							JSONObject jsonObject = new JSONObject(arg0.result);
							int code = jsonObject.getInt("code");
							switch (code) {
							case 200:
							case 201:
							case 202:

								// 解析数据
								Gson json = new Gson();
								GiftPackageBean bean = json.fromJson(arg0.result,
										GiftPackageBean.class);
								// Each package in the list starts its own dialog activity, so two
								// packages open two dialogs stacked on each other.
								for (GiftPackageList msg : bean.getData()) {
									// The open state is derived from the package's creation time
									// by MyPackageUtil and passed on as "isopenning".
									boolean ifopenning = packageUtil.ifOpenning(msg.getCreated_at());
									Intent intent = new Intent(MainActivity.this,
											BigPresentDialogActivity.class);
									intent.putExtra("package_id",
											msg.getId());
									intent.putExtra("isopenning", ifopenning);
									intent.putExtra("adver",
											msg.getAd());
									intent.putExtra("start_time",
											msg.getCreated_at());
									intent.putExtra("end_time",
											msg.getDue_at());
									intent.putExtra("gift_num",
											msg.getNum());
									MainActivity.this
											.startActivity(intent);
								}

								break;
							case 401:
								Toast.makeText(MainActivity.this, "请登录",
										Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	// 构建请求参数
	private RequestParams makeParams() {
		// The "token" query value is the MD5 of the stored token with a fixed suffix appended, so
		// the raw token is never placed in the URL.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",
				MD5Utils.getMD5(token + "YOUR_TOKEN_SALT"));
		return params;
	}

	@Override
	public void onBackPressed() {

		// Double-press to exit: the first press sets exitTag, shows a toast and starts a thread
		// that clears the flag after 3000 ms. A second press within that window falls through to
		// the default back handling, which finishes the activity.
		if (!exitTag) {
			exitTag = true;
			ToastUtil.shortToast(MainActivity.this, "再按一次退出少年强");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}
					exitTag = false;

				}
			}).start();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Same 3000 ms double-press logic as onBackPressed, except that the second press calls
	 * finish() directly.
	 */
	private void exit() {
		if (!exitTag) {
			exitTag = true;
			ToastUtil.shortToast(MainActivity.this, "再按一次退出少年强");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}
					exitTag = false;

				}
			}).start();
		} else if (exitTag) {
			finish();
		}
	}

	private void initViews() {
		vpager = (ViewPager) findViewById(R.id.vp_home_mainvp);

		title_bar = (RelativeLayout) findViewById(R.id.title_bar);

		mRg = (RadioGroup) findViewById(R.id.radiogroup);
		mHome = (RadioButton) findViewById(R.id.rbHome);
		mChatHistory = (RadioButton) findViewById(R.id.rbChatHistory);
		mMain = (RadioButton) findViewById(R.id.rbMain);
		mContactList = (RadioButton) findViewById(R.id.rbContactList);
		mPersonalCenter = (RadioButton) findViewById(R.id.rbPersonalCenter);
		messageNumTv = (TextView) findViewById(R.id.messageNumTv);

		// The order of these adds sets the index that onPageSelected, jumpToMore and the initial
		// check use; it has to match fragmentList.
		rbtnList.add(mPersonalCenter);
		rbtnList.add(mMain);
		rbtnList.add(mHome);
		rbtnList.add(mContactList);
		rbtnList.add(mChatHistory);

		// Maps each radio id to its page index and tints that button. Changing the page here fires
		// onPageSelected, which does the full restyle.
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rbPersonalCenter:
					mPersonalCenter.setBackgroundColor(getResources().getColor(
							R.color.transparent_30));
					vpager.setCurrentItem(0);
					break;
				case R.id.rbMain:
					mMain.setBackgroundColor(getResources().getColor(
							R.color.transparent_30));
					vpager.setCurrentItem(1);
					break;
				case R.id.rbHome:
					mHome.setBackgroundColor(getResources().getColor(
							R.color.transparent_30));
					vpager.setCurrentItem(2);
					break;
				case R.id.rbContactList:
					mContactList.setBackgroundColor(getResources().getColor(
							R.color.transparent_30));
					vpager.setCurrentItem(3);
					break;
				case R.id.rbChatHistory:
					mChatHistory.setBackgroundColor(getResources().getColor(
							R.color.transparent_30));
					vpager.setCurrentItem(4);
					break;
				default:
					break;
				}
			}
		});

		vpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		// A limit of 5 covers all five pages, so every fragment stays alive while the user
		// switches between them.
		vpager.setOffscreenPageLimit(5);
		vpager.setCurrentItem(2);
		// Checking the home button fires the radio listener above, which asks again for page 2,
		// the page already shown.
		rbtnList.get(2).setChecked(true);
		vpager.setOnPageChangeListener(this);

		navigateBtn1 = (LinearLayout) findViewById(R.id.navigateBtn1);
		navigateBtn2 = (LinearLayout) findViewById(R.id.navigateBtn2);
		navigateBtn3 = (LinearLayout) findViewById(R.id.navigateBtn3);
		navigateBtn4 = (LinearLayout) findViewById(R.id.navigateBtn4);
		navigateBtn5 = (LinearLayout) findViewById(R.id.navigateBtn5);

		navigateImg1 = (ImageView) findViewById(R.id.navigateImg1);
		navigateImg2 = (ImageView) findViewById(R.id.navigateImg2);
		navigateImg3 = (ImageView) findViewById(R.id.navigateImg3);
		navigateImg4 = (ImageView) findViewById(R.id.navigateImg4);
		navigateImg5 = (ImageView) findViewById(R.id.navigateImg5);
		cameraIv = (ImageView) findViewById(R.id.cameraIv);

		iv_navigation_searchbtn = (ImageView) findViewById(R.id.iv_navigation_searchbtn);
		// Search does something only on page 1 (user search) and page 2 (content search); on other
		// pages it is hidden or invisible and a tap does nothing.
		iv_navigation_searchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (vpager.getCurrentItem()) {
				case 1:
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							SearchUserActivity.class);
					intent.putExtra("hintText", "输入用户名或姓名进行搜索");
					startActivity(intent);
					break;

				case 2:
					Intent intent2 = new Intent();
					intent2.setClass(MainActivity.this, SearchActivity.class);
					intent2.putExtra("hintText", "有没有喜欢的？试着搜一搜");
					startActivity(intent2);
					break;
				default:
					break;
				}

			}
		});
		bigDvIv = (RelativeLayout) findViewById(R.id.bigDvIv);
		// Reacts only while page 2 is shown, the only page where changeNaviColor makes this view
		// visible.
		bigDvIv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果点击拍摄按钮，
				if (vpager.getCurrentItem() == 2) {
					// 如果没有登录则跳转到登录页面
					if(!userInfo.isLogin()){
						ToastUtil.shortToast(getApplicationContext(), "请先登录！");
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, ActivityLogin.class);
						startActivity(intent);
					}else{
						
						// "isCameraPrompt" defaults to true, so until something stores false the
						// help screen comes first (request 8). onActivityResult then starts the
						// recorder when the help screen returns RESULT_OK.
						SharedPreferences preferences_fristrun = getSharedPreferences(
								"fristrun", Context.MODE_PRIVATE);
						Boolean isCameraPrompt = preferences_fristrun
								.getBoolean("isCameraPrompt", true);//默认为true，第一次进入拍摄
								
						if(isCameraPrompt){
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									HelpCameraActivity.class);
							startActivityForResult(intent, 8);

						}else{
							Intent intent = new Intent(MainActivity.this,
									MediaRecorderActivity.class);
							startActivityForResult(intent,
									VITAMIO_RECORD_REQ_CODE);
						}


					}

					
					}
				}

		});

		navigateTv1 = (TextView) findViewById(R.id.navigateTv1);
		navigateTv2 = (TextView) findViewById(R.id.navigateTv2);
		navigateTv3 = (TextView) findViewById(R.id.navigateTv3);
		navigateTv4 = (TextView) findViewById(R.id.navigateTv4);
		navigateTv5 = (TextView) findViewById(R.id.navigateTv5);

		tv_title_text = (TextView) findViewById(R.id.tv_title_text);

		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		btn_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				umShareServices.shareAPP();
			}
		});
		// Styles the bar for page 2 to match the starting page set above.
		changeNaviColor(2);

	}

	/**
	 * Request code for the recorder; onActivityResult turns a RESULT_OK with a "VIDEO_PATH" extra
	 * into an upload.
	 */
	private final int VITAMIO_RECORD_REQ_CODE = 33;
	private RelativeLayout bigDvIv;
	private MyPackageUtil packageUtil = new MyPackageUtil();


	/**
	 * Starts the worker HandlerThread before taking its looper, since getLooper on an unstarted
	 * thread has no looper to give. It also creates both lists that initViews fills and uses.
	 */
	private void initData() {
		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());

		umShareServices = new UMShareServices(this);

		rbtnList = new ArrayList<RadioButton>();

		fragmentList = new ArrayList<Fragment>();
		// The fragments below are field initializers, so they already exist when initData runs
		// from onCreate.
		fragmentList.add(fragmentMine);
		fragmentList.add(fragmentTemperature);
		fragmentList.add(fragmentHome);
		fragmentList.add(fragmentFound);
		fragmentList.add(fragmentRace);
	}

	private FragmentRace fragmentRace = new FragmentRace();
	private FragmentTemperature fragmentTemperature = new FragmentTemperature();
	private FragmentHome fragmentHome = new FragmentHome();
	private Fragment4 fragmentFound = new Fragment4();
	private FragmentMine fragmentMine = new FragmentMine();

	/**
	 * Serves the fragments straight from fragmentList, so page count and order follow that list.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		/**
		 * POSITION_NONE tells the pager to treat every page as changed whenever
		 * notifyDataSetChanged is called.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Central handler for any page change, whether by swipe, radio button, navigate button or
	 * code. It clears every radio background, checks and tints the button at the same index, then
	 * restyles the bottom bar.
	 */
	@Override
	public void onPageSelected(int arg0) {
		clearColor();
		rbtnList.get(arg0).setChecked(true);
		rbtnList.get(arg0).setBackgroundColor(
				getResources().getColor(R.color.transparent_30));

		changeNaviColor(arg0);
	}

	/**
	 * Resets every radio button to the unselected white background before one is tinted again.
	 */
	public void clearColor() {
		for (RadioButton v : rbtnList) {
			v.setBackgroundColor(getResources().getColor(R.color.white1));
		}

	}

	/**
	 * Public entry point for jumping to page 4. It updates the radio button itself and then
	 * changes the page, which also triggers onPageSelected.
	 */
	public void jumpToMore() {
		/**
		 * 跳转到互动区
		 */
		clearColor();
		rbtnList.get(4).setChecked(true);
		rbtnList.get(4).setBackgroundColor(
				getResources().getColor(R.color.transparent_30));
		vpager.setCurrentItem(4);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A count of 0 hides the badge with INVISIBLE, so its layout space is kept; any other value,
	 * negative numbers included, is shown as text.
	 */
	public void haveNewMessage(int num) {
		if (num != 0) {
			messageNumTv.setText("" + num);
			messageNumTv.setVisibility(View.VISIBLE);
		} else {
			messageNumTv.setVisibility(View.INVISIBLE);
		}
	}

	private boolean exitTag = false;
	AnimationUtil util = new AnimationUtil();

	/**
	 * Handles clicks from the five navigate containers by id; any other id is ignored. When the
	 * page actually changes, onPageSelected runs changeNaviColor again for the same index.
	 */
	public void ClicNavigateBtn(View v) {
		switch (v.getId()) {
		case R.id.navigateBtn1:
			changeNaviColor(0);
			vpager.setCurrentItem(0);
			break;
		case R.id.navigateBtn2:
			changeNaviColor(1);
			vpager.setCurrentItem(1);
			break;
		case R.id.navigateBtn3:
			changeNaviColor(2);
			vpager.setCurrentItem(2);
			break;
		case R.id.navigateBtn4:
			changeNaviColor(3);
			vpager.setCurrentItem(3);
			break;
		case R.id.navigateBtn5:
			changeNaviColor(4);
			vpager.setCurrentItem(4);
			break;

		default:
			break;
		}

	}

	// 改变底部导航的图标及字体颜色
	private void changeNaviColor(int position) {
		// The share button in the title bar is shown only on page 2.
		if (position == 2) {
			btn_title_right.setVisibility(View.VISIBLE);
		} else {
			btn_title_right.setVisibility(View.GONE);
		}
		// Each case sets the title, shows search only on pages 1 and 2, gives the selected slot
		// its "_ok" icon and highlight text color and the rest their normal ones. It also shakes
		// the selected icon, or cameraIv on page 2, and shows the camera container only on page 2.
		// Case 0 leaves title_bar visibility as it was; the other cases set it visible.
		switch (position) {
		case 0:
			tv_title_text.setText("我自己");
			iv_navigation_searchbtn.setVisibility(View.INVISIBLE);
			navigateImg1.setImageResource(R.drawable.icon_personalcenter_ok);
			navigateImg2.setImageResource(R.drawable.icon_main_normal);
			navigateImg3.setImageResource(R.drawable.icon_home_normal);
			util.startShakeAnim(this, navigateImg1);

			bigDvIv.setVisibility(View.INVISIBLE);

			navigateImg4.setImageResource(R.drawable.icon_contactlist_normal);
			navigateImg5
					.setImageResource(R.drawable.icon_conversationhistory_normal);
			navigateTv1
					.setTextColor(getResources().getColor(R.color.js_navibtn));
			navigateTv2
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv3
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv4
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv5
					.setTextColor(getResources().getColor(R.color.sel_button_color));

			break;
		case 1:
			title_bar.setVisibility(View.VISIBLE);

			tv_title_text.setText("温度榜");
			iv_navigation_searchbtn.setVisibility(View.VISIBLE);
			navigateImg1.setImageResource(R.drawable.icon_personalcenter_normal);
			navigateImg2.setImageResource(R.drawable.icon_main_ok);
			navigateImg3.setImageResource(R.drawable.icon_home_normal);
			util.startShakeAnim(this, navigateImg2);

			bigDvIv.setVisibility(View.INVISIBLE);

			navigateImg4.setImageResource(R.drawable.icon_contactlist_normal);
			navigateImg5
					.setImageResource(R.drawable.icon_conversationhistory_normal);
			navigateTv1
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv2
					.setTextColor(getResources().getColor(R.color.js_navibtn));
			navigateTv3
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv4
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv5
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			break;
		case 2:
			title_bar.setVisibility(View.VISIBLE);

			tv_title_text.setText("少年强");
			iv_navigation_searchbtn.setVisibility(View.VISIBLE);
			navigateImg1.setImageResource(R.drawable.icon_personalcenter_normal);
			navigateImg2.setImageResource(R.drawable.icon_main_normal);
			navigateImg3.setImageResource(R.drawable.icon_home_ok);

			bigDvIv.setVisibility(View.VISIBLE);
			util.startShakeAnim(this, cameraIv);

			navigateImg4.setImageResource(R.drawable.icon_contactlist_normal);
			navigateImg5
					.setImageResource(R.drawable.icon_conversationhistory_normal);
			navigateTv1
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv2
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv3.setTextColor(getResources().getColor(R.color.js_navibtn));
			navigateTv4
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv5
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			break;
		case 3:
			title_bar.setVisibility(View.VISIBLE);

			tv_title_text.setText("伙伴们");
			iv_navigation_searchbtn.setVisibility(View.INVISIBLE);
			navigateImg1.setImageResource(R.drawable.icon_personalcenter_normal);
			navigateImg2.setImageResource(R.drawable.icon_main_normal);
			navigateImg3.setImageResource(R.drawable.icon_home_normal);
			navigateImg4.setImageResource(R.drawable.icon_contactlist_ok);
			util.startShakeAnim(this, navigateImg4);

			bigDvIv.setVisibility(View.INVISIBLE);

			navigateImg5
					.setImageResource(R.drawable.icon_conversationhistory_normal);
			navigateTv1
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv2
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv3
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv4.setTextColor(getResources().getColor(R.color.js_navibtn));
			navigateTv5
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			break;
		case 4:
			title_bar.setVisibility(View.VISIBLE);

			tv_title_text.setText("互动区");
			iv_navigation_searchbtn.setVisibility(View.INVISIBLE);
			navigateImg1.setImageResource(R.drawable.icon_personalcenter_normal);
			navigateImg2.setImageResource(R.drawable.icon_main_normal);
			navigateImg3.setImageResource(R.drawable.icon_home_normal);
			navigateImg4.setImageResource(R.drawable.icon_contactlist_normal);
			navigateImg5.setImageResource(R.drawable.icon_conversationhistory_ok);
			util.startShakeAnim(this, navigateImg5);

			bigDvIv.setVisibility(View.INVISIBLE);

			navigateTv1
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv2
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv3
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv4
					.setTextColor(getResources().getColor(R.color.sel_button_color));
			navigateTv5.setTextColor(getResources().getColor(R.color.js_navibtn));
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The recorder's result goes on to the upload screen with a fixed task id, an empty title
		// and the recorded file path. data is read without a null check, so a RESULT_OK result
		// must carry an Intent.
		if (requestCode == VITAMIO_RECORD_REQ_CODE && resultCode == RESULT_OK) {
			Intent upLoadIntent = new Intent(MainActivity.this,
					VideoUpLoadActivity.class);
			upLoadIntent.putExtra("taskid", "154");
			upLoadIntent.putExtra("title", "");
			upLoadIntent
					.putExtra("path", data.getStringExtra("VIDEO_PATH"));
			startActivityForResult(upLoadIntent, 599);
		}
		// Request 8 is the camera help screen; only RESULT_OK continues to the recorder, so
		// backing out of help starts nothing.
		if (requestCode == 8 && resultCode == RESULT_OK) {
			Intent intent = new Intent(this,
					MediaRecorderActivity.class);
			startActivityForResult(intent,
					VITAMIO_RECORD_REQ_CODE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Static one-shot flags set by two other activities ask for recording to start when this
		// screen returns. Both are cleared before acting, so the request runs only once even if
		// more restarts follow.
		if (TaskSortActivity.needStartFreeScreen
				|| TaskDetailActivity.needStartFreeScreen) {

			TaskSortActivity.needStartFreeScreen = false;
			TaskDetailActivity.needStartFreeScreen = false;

			vpager.setCurrentItem(2);

			if(!userInfo.isLogin()){
				ToastUtil.shortToast(getApplicationContext(), "请先登录！");
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ActivityLogin.class);
				startActivity(intent);
				// Returning here skips the race-area check below, so a pending JUMP_TO_RACE_AREA
				// stays set until a later restart.
				return;
			}else{
				SharedPreferences preferences_fristrun = getSharedPreferences(
						"fristrun", Context.MODE_PRIVATE);
				Boolean isCameraPrompt = preferences_fristrun
						.getBoolean("isCameraPrompt", true);//默认为true，第一次进入拍摄
						
				if(isCameraPrompt){
					Intent intent = new Intent();
					intent.setClass(MainActivity.this,
							HelpCameraActivity.class);
					startActivityForResult(intent, 8);

				}else{
					Intent intent = new Intent(MainActivity.this,
							MediaRecorderActivity.class);
					startActivityForResult(intent,
							VITAMIO_RECORD_REQ_CODE);
				}
			}

		}
		// Global one-shot flag: jumps to page 4 and clears itself, so it takes effect on only one
		// restart.
		if (APPConfig.MESSAGE_WHOLE.JUMP_TO_RACE_AREA) {
			vpager.setCurrentItem(4);
			APPConfig.MESSAGE_WHOLE.JUMP_TO_RACE_AREA = false;
		}

	}

}
