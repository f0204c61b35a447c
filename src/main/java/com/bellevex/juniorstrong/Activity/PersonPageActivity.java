/*
 * Shows a user's profile page: either the signed-in user's own page or another user's, depending
 * on the "personalhomepage" intent extra. onCreate builds the lists, views and a background
 * HandlerThread, then loadData posts a GET request from that thread. The response is passed
 * through `handler`, which parses the user record and four lists. It fills the header views and
 * hands each list to one of four fragments shown in a ViewPager, kept in step with a RadioGroup.
 * The follow button and the red-packet button use the parsed `userMap`, so both depend on a load
 * having finished.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.bellevex.juniorstrong.Fragment.FragmentConcern;
import com.bellevex.juniorstrong.Fragment.FragmentFans;
import com.bellevex.juniorstrong.Fragment.FragmentReward;
import com.bellevex.juniorstrong.Fragment.FragmentVideo;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.LoginBean;
import com.bellevex.juniorstrong.bean.PersonalFirstBean;
import com.bellevex.juniorstrong.bean.PersonalPageFansBean;
import com.bellevex.juniorstrong.bean.PersonalPageFriendBean;
import com.bellevex.juniorstrong.bean.PersonalPageRewardList;
import com.bellevex.juniorstrong.bean.PersonalPageTaskBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnPageChangeListener so that swiping the pager updates the radio buttons; taps on a
 * radio button move the pager from the listener set in initViews.
 */
public class PersonPageActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {
	private ViewPager vpager;
	private RadioGroup mRg;
	private RadioButton mVideo;
	private RadioButton mConcern;
	private RadioButton mFans;
	private RadioButton mReward;
	private TextView userName;
	private TextView userAge;
	private TextView userSex;
	private TextView userTemp;
	private TextView userQm;
	private ImageView userLogo;
	private ImageView userVip;
	private TextView guanZhu;
	private TextView redPaper;
	private LinearLayout layout_age;
	private TextView mTitle;
	private LinearLayout mBack;
	private List<Fragment> fragmentList;
	private List<RadioButton> rbtnList;
	private Intent intent;
	private String tab;
	/**
	 * The four fragments are created with the activity and shared by fragmentList (pager order 0
	 * to 3) and the response handler, which pushes data into the same instances.
	 */
	private FragmentVideo fVideo = new FragmentVideo();
	private FragmentConcern fConcern = new FragmentConcern();
	private FragmentFans fFans = new FragmentFans();
	private FragmentReward fReward = new FragmentReward();
	private List<PersonalPageTaskBean> ppTaskList;
	private List<PersonalPageFriendBean> ppFriendList;
	private List<PersonalPageFansBean> ppFansList;
	private List<PersonalPageRewardList> ppRewardList;
	/**
	 * Scratch beans reused by the parsing loops; each loop iteration replaces the field with a new
	 * instance before adding it to its list.
	 */
	private PersonalPageTaskBean ppTaskBean;
	private PersonalPageFriendBean ppFriendBean;
	private PersonalPageFansBean ppFansBean;
	private PersonalPageRewardList ppRewardBean;
	/**
	 * Background thread whose looper runs the request-starting runnable; it is started in initData
	 * and quit in onDestroy.
	 */
	private HandlerThread handlerThread;
	private Handler myHandler;
	private Runnable runnable1;
	private UserInfo userInfo= UserInfo.sharedUserInfo();

	/**
	 * First element of the response's "user" list; it stays null until a load succeeds, and the
	 * follow toggle rewrites its "following" entry locally.
	 */
	Map<String, String> userMap;
	private FragmentTransaction ft;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personpage);

		// `tab` must be present, because it is compared with equals in several places without a
		// null check.
		intent = getIntent();
		tab = intent.getStringExtra("personalhomepage");

		// initData must run first, because initViews fills rbtnList and init's callers rely on the
		// fragments and myHandler existing.
		initData();
		initViews();
		init();

		// Runs after init, because guanZhu is only looked up there.
		if (tab.equals("mine")) {
			guanZhu.setVisibility(View.GONE);
		}

		// Nothing else loads the profile at creation; onRestart calls loadData again to refresh
		// after returning to the page.
		loadData();

	}

	/**
	 * Looks up the profile header views and wires the red-packet button, which is hidden on the
	 * user's own page.
	 */
	public void init() {
		// 用户名
		userName = (TextView) findViewById(R.id.tv_personpage_username);
		// 年龄
		userAge = (TextView) findViewById(R.id.tv_personpage_age);
		// 性别
		userSex = (TextView) findViewById(R.id.tv_personpage_sex);
		// 温度
		userTemp = (TextView) findViewById(R.id.tv_personpage_temperature);
		// 签名
		userQm = (TextView) findViewById(R.id.tv_personpage_sign);
		// 头像
		userLogo = (ImageView) findViewById(R.id.iv_personpage_head);
		// v标志
		userVip = (ImageView) findViewById(R.id.iv_personpage_vip);
		// 关注
		guanZhu = (TextView) findViewById(R.id.tv_personpage_edit);

		layout_age = (LinearLayout) findViewById(R.id.layout_age);

		redPaper = (TextView) findViewById(R.id.sendRedPaper);


		if (tab.equals("mine")){
			redPaper.setVisibility(View.GONE);
		}else
			redPaper.setVisibility(View.VISIBLE);

		redPaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userInfo.isLogin()){
					// Ignores taps until the first response has filled userMap.
					if (userMap == null) return;
					Intent intent = new Intent(PersonPageActivity.this, RedPaperActivity.class);
					intent.putExtra("token",userInfo.getToken());
					//对方的ID
					intent.putExtra("uid", PersonPageActivity.this.intent.getStringExtra("otherwaytocenter"));

					// Uses the nickname as the recipient name and falls back to the account name
					// when the nickname is empty.
					if (userMap.get("nichen").equals("")){
						intent.putExtra("targetName",userMap.get("name"));
					}else {
						intent.putExtra("targetName",userMap.get("nichen"));
					}
					startActivity(intent);
				}else {
					ToastUtil.longToast(PersonPageActivity.this,"请先登录！");
					Intent intent = new Intent(PersonPageActivity.this, ActivityLogin.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Builds the request as a Runnable and posts it to myHandler, so the call to send runs on the
	 * HandlerThread instead of the UI thread. The result reaches the UI through `handler`.
	 */
	public void loadData() {

		runnable1 = new Runnable() {

			@Override
			public void run() {
				// 获取个人信息
				HttpUtils http = new HttpUtils();
				// The timeout is 20 000 ms, and the cache expiry setting is 200 ms.
				http.configTimeout(20 * 1000);
				http.configRequestThreadPoolSize(10);
				http.configCurrentHttpCacheExpiry(200);
				http.configResponseTextCharset("UTF-8");
				http.send(HttpRequest.HttpMethod.GET,
						"https://www.sample-host.example/index.php/port/dajiekou/user_home1",
						makeParams(), new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
												  String message) {
								Toast.makeText(getApplicationContext(),
										"shibai--> " + message, Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								// Wraps the whole ResponseInfo in a Message so that parsing and
								// view updates happen in `handler`, which is bound to the thread
								// that constructed the activity.
								Message m = new Message();
								m.obj = response;
								m.what = LOAD_DATA_SUCCESS;
								handler.sendMessage(m);
							}
						});
			}
		};
		myHandler.post(runnable1);

	}

	/**
	 * Only message code that `handler` acts on; any other `what` is ignored.
	 */
	private static final int LOAD_DATA_SUCCESS = 1;
	/**
	 * Parses the profile response and fills the UI. The "task", "friend" and "fan" lists are
	 * iterated without a null check, while "honor" may be absent.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case LOAD_DATA_SUCCESS:
					ResponseInfo<String> response = (ResponseInfo<String>) msg.obj;
					Gson json = new Gson();
					PersonalFirstBean personalInfo = json.fromJson(response.result,
							PersonalFirstBean.class);
					// Assumes data.user is a non-empty list and takes its first map as the profile
					// record.
					userMap = (Map<String, String>) ((List) personalInfo.getData().get("user")).get(0);

					List<Map<String, String>> taskList = (List<Map<String, String>>) personalInfo.getData()
							.get("task");
					List<Map<String, String>> friendList = (List<Map<String, String>>) personalInfo.getData()
							.get("friend");
					List<Map<String, String>> fanList = (List<Map<String, String>>) personalInfo.getData()
							.get("fan");
					List<Map<String, String>> rewardList = (List<Map<String, String>>) personalInfo.getData()
							.get("honor");

					// Each list is rebuilt from scratch on every load, so a reload from onRestart
					// replaces the fragments' data instead of appending to it.
					ppTaskList = new ArrayList<PersonalPageTaskBean>();
					ppFriendList = new ArrayList<PersonalPageFriendBean>();
					ppFansList = new ArrayList<PersonalPageFansBean>();
					ppRewardList = new ArrayList<PersonalPageRewardList>();

					// 关注列表
					for (int i = 0; i < friendList.size(); i++) {
						ppFriendBean = new PersonalPageFriendBean();
						Map2BeanUtil.map2Bean(friendList.get(i), ppFriendBean);
						ppFriendList.add(ppFriendBean);
					}
					if (tab.equals("mine")){
						// A null id tells the fragment it is showing the signed-in user's own
						// data; otherwise it receives the other user's id from the
						// "otherwaytocenter" extra.
						fConcern.getFriendList(ppFriendList,null,PersonPageActivity.this);
					}else {
						fConcern.getFriendList(ppFriendList,intent.getStringExtra("otherwaytocenter"),PersonPageActivity.this);
					}


					// 视频列表
					for (int i = 0; i < taskList.size(); i++) {
						ppTaskBean = new PersonalPageTaskBean();
						Map2BeanUtil.map2Bean(taskList.get(i), ppTaskBean);
						ppTaskList.add(ppTaskBean);
					}
					if (tab.equals("mine")){
						fVideo.getEntry(true);
						fVideo.getTaskList(ppTaskList,null,PersonPageActivity.this);
					}
					else {
						fVideo.getTaskList(ppTaskList,intent.getStringExtra("otherwaytocenter"),PersonPageActivity.this);
					}

					// 粉丝列表
					for (int i = 0; i < fanList.size(); i++) {
						ppFansBean = new PersonalPageFansBean();
						Map2BeanUtil.map2Bean(fanList.get(i), ppFansBean);
						ppFansList.add(ppFansBean);
					}
					if (tab.equals("mine")){
						fFans.getFansList(ppFansList,null,PersonPageActivity.this);
					}
					else {
						fFans.getFansList(ppFansList,intent.getStringExtra("otherwaytocenter"),PersonPageActivity.this);
					}

					// 荣誉列表
					if (rewardList != null) {
						// When "honor" is missing, an empty list is still passed to the reward
						// fragment.
						for (int i = 0; i < rewardList.size(); i++) {
							ppRewardBean = new PersonalPageRewardList();
							Map2BeanUtil.map2Bean(rewardList.get(i), ppRewardBean);
							ppRewardList.add(ppRewardBean);
						}
					}
					if (tab.equals("mine")){
						fReward.getRewardList(ppRewardList,null,PersonPageActivity.this );
					}
					else {
						fReward.getRewardList(ppRewardList,intent.getStringExtra("otherwaytocenter"),PersonPageActivity.this );
					}

					// 设置性别
					if (userMap.get("sex").equals("0")) {
						// Sex code "0" and "1" select the two labels; any other value shows the
						// undisclosed label.
						userSex.setText("男");
					} else if (userMap.get("sex").equals("1")) {
						userSex.setText("女");
					} else {
						userSex.setText("保密");
					}
					// 设置昵称
					if (!userMap.get("nichen").equals("")) {
						userName.setText(userMap.get("nichen"));
					} else {
						userName.setText(userMap.get("name"));
					}
					// 设置年龄
					if (userMap.get("age").equals("0")) {
						layout_age.setVisibility(View.GONE);
					} else {
						layout_age.setVisibility(View.VISIBLE);
						userAge.setText(userMap.get("age"));
					}
					// 设置签名
					userQm.setText(userMap.get("qianm"));
					// 设置温度 字段混用 zanhits替代温度
					userTemp.setText(userMap.get("zanhits"));

					// The title uses the nickname with a suffix, or a generic title when the
					// nickname is empty.
					if (userMap.get("nichen").isEmpty()) {
						mTitle.setText("Ta的个人空间");
					} else {
						mTitle.setText(userMap.get("nichen") + "的个人空间");
					}

					// 加载logo
					ImageLoader.getInstance().displayImage(userMap.get("logo"),
							userLogo);

					// Button text follows the server's "following" flag, where "1" means already
					// followed.
					if (userMap.get("following").equals("1")) {
						guanZhu.setText("已关注");
					} else {
						guanZhu.setText("关注");
					}
					// The listener is replaced on every load. Logged-out users are sent to the
					// login screen instead of a request being sent.
					guanZhu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(userInfo.isLogin()){
								concern(intent.getStringExtra("otherwaytocenter"), "https://www.sample-host.example/index.php/port/friends/swap");
							}else {
								Intent intent = new Intent();
								intent.setClass(PersonPageActivity.this,ActivityLogin.class);
								startActivity(intent);
							}
						}
					});

					// 设置荣誉
					int zanhits = Integer.parseInt(userMap.get("zanhits"));
					// The badge is chosen from zanhits ranges: 0 hides it; 1–9999, 10000–99999,
					// 100000–499999 and 500000 or more select bands 1 to 4. For example, 25000
					// selects logo_band_2. A negative value matches no branch and leaves the view
					// unchanged, and a non-numeric value makes parseInt throw.
					if (zanhits == 0) {
						userVip.setVisibility(View.GONE);
					} else if (zanhits > 0 && zanhits < 10000) {
						userVip.setVisibility(View.INVISIBLE);
						userVip.setImageDrawable(getResources().getDrawable(
								R.drawable.logo_band_1));
					} else if (zanhits >= 10000 && zanhits < 100000) {
						userVip.setVisibility(View.INVISIBLE);
						userVip.setImageDrawable(getResources().getDrawable(
								R.drawable.logo_band_2));
					} else if (zanhits >= 100000 && zanhits < 500000) {
						userVip.setVisibility(View.INVISIBLE);
						userVip.setImageDrawable(getResources().getDrawable(
								R.drawable.logo_band_3));
					} else if (zanhits >= 500000) {
						userVip.setVisibility(View.INVISIBLE);
						userVip.setImageDrawable(getResources().getDrawable(
								R.drawable.logo_band_4));
					}

					break;
			}

		};
	};

	/**
	 * Sends a follow or unfollow request for `uid` to the given endpoint; the server response
	 * decides the new state.
	 */
	private void concern(String uid, String addFriends){
		RequestParams params = new RequestParams();
		// The token is sent as the MD5 of the stored token joined to a fixed suffix, the same form
		// used in makeParams.
		params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
		params.addBodyParameter("id", uid);
		uploadMethod(params, addFriends);
	}

	/**
	 * Sends a POST with an 8-second timeout. On a response with code 200 it flips the follow
	 * state, so it is only meaningful for the follow endpoint used by concern.
	 */
	public void uploadMethod(RequestParams params, String uploadHost) {
		HttpUtils http = new HttpUtils();
		http.configTimeout(8000);
		http.configResponseTextCharset("UTF-8");
		http.configRequestThreadPoolSize(10);
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(PersonPageActivity.this, "网络请求失败，请查看你的网络连接！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson json = new Gson();
						LoginBean bean = json.fromJson(responseInfo.result, LoginBean.class);
						// Any other code, or a failed request, leaves the button text and userMap
						// unchanged.
						if (bean.getCode() == 200){
							// The new state is the opposite of the cached flag, so userMap is
							// updated to keep later taps in step with the server's toggle.
							if (userMap.get("following").equals("1")) {
								Toast.makeText(PersonPageActivity.this, "已取消关注", Toast.LENGTH_SHORT).show();
								guanZhu.setText("关注");
								userMap.put("following", "0");
							} else {
								Toast.makeText(PersonPageActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
								guanZhu.setText("已关注");
								userMap.put("following", "1");
							}
						}
					}

				});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the profile each time the activity comes back to the foreground, for example
		// after following or sending a red packet elsewhere.
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper; runnables still queued on myHandler are not run.
		handlerThread.quit();
	}

	/**
	 * Chooses query parameters by case: own page sends only the hashed token; another user's page
	 * sends the token plus uid when logged in, or only uid when logged out.
	 */
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();

		//自己登录
		if (tab.equals("mine")){
			params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));

		}else {
			//登录看别人
			if (userInfo.isLogin()){

				params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
				params.addQueryStringParameter("uid", intent.getStringExtra("otherwaytocenter"));
			}else {
				params.addQueryStringParameter("uid", intent.getStringExtra("otherwaytocenter"));

			}

		}
		return params;
	}

	/**
	 * Wires the title bar, the radio group and the pager; rbtnList must already exist from
	 * initData.
	 */
	private void initViews() {

		mTitle = (TextView) findViewById(R.id.tv_title_text);
		mBack = (LinearLayout) findViewById(R.id.ll_title_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vpager = (ViewPager) findViewById(R.id.vp_personpage_mainvp);
		mRg = (RadioGroup) findViewById(R.id.rg_personpage_radiogroup);
		mVideo = (RadioButton) findViewById(R.id.rb_personpage_video);
		mConcern = (RadioButton) findViewById(R.id.rb_personpage_concern);
		mFans = (RadioButton) findViewById(R.id.rb_personpage_fans);
		mReward = (RadioButton) findViewById(R.id.rb_personpage_reward);

		// Order must match fragmentList, because onPageSelected indexes rbtnList with the pager
		// position.
		rbtnList.add(mVideo);
		rbtnList.add(mConcern);
		rbtnList.add(mFans);
		rbtnList.add(mReward);

		// Each checked button highlights itself and moves the pager to its fixed index, 0 to 3.
		// Clearing the other highlights is left to onPageSelected.
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_personpage_video:
						mVideo.setBackgroundColor(getResources().getColor(
								R.color.transparent_30));
						vpager.setCurrentItem(0);
						break;
					case R.id.rb_personpage_concern:
						mConcern.setBackgroundColor(getResources().getColor(
								R.color.transparent_30));
						vpager.setCurrentItem(1);
						break;
					case R.id.rb_personpage_fans:
						mFans.setBackgroundColor(getResources().getColor(
								R.color.transparent_30));
						vpager.setCurrentItem(2);
						break;
					case R.id.rb_personpage_reward:
						mReward.setBackgroundColor(getResources().getColor(
								R.color.transparent_30));
						vpager.setCurrentItem(3);
						break;
				}
			}
		});

		// Without an explicit limit, ViewPager keeps only one page on each side; a limit of 4
		// keeps all four fragments alive so data pushed into them is not lost when pages scroll
		// out of view.
		vpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));

		// 设置预加载页面数量
		vpager.setOffscreenPageLimit(4);

		// Sets the initial state by hand, because onPageSelected is not called for the starting
		// page.
		vpager.setCurrentItem(0);
		rbtnList.get(0).setChecked(true);
		mVideo.setBackgroundColor(getResources().getColor(
				R.color.transparent_30));

		vpager.setOnPageChangeListener(this);

	}

	/**
	 * Serves the fixed fragmentList. POSITION_NONE makes the ViewPager treat every item as changed
	 * whenever notifyDataSetChanged is called.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Creates the lists and fragment order, and starts the HandlerThread so that myHandler has a
	 * live looper before loadData posts to it.
	 */
	private void initData() {
		rbtnList = new ArrayList<RadioButton>();
		fragmentList = new ArrayList<Fragment>();

		fragmentList.add(fVideo);
		fragmentList.add(fConcern);
		fragmentList.add(fFans);
		fragmentList.add(fReward);

		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());

	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	/**
	 * This method will be invoked when the current page is scrolled, either as
	 * part of a programmatically initiated smooth scroll or a user initiated
	 * touch scroll.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	/**
	 * This method will be invoked when a new page becomes selected.
	 */
	@Override
	public void onPageSelected(int position) {
		// Resets every button to the white background, then checks and highlights the one matching
		// the new page, so exactly one button stays highlighted after a swipe.
		clearColor();
		rbtnList.get(position).setChecked(true);
		rbtnList.get(position)
				.setBackgroundColor(getResources().getColor(R.color.transparent_30));
	}

	/**
	 * Resets all four radio buttons to the white1 background.
	 */
	public void clearColor() {
		for (RadioButton v : rbtnList)
			v.setBackgroundColor(getResources().getColor(R.color.white1));
	}
}
