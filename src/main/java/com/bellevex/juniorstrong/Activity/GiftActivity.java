/*
 * Runs the gift-opening screen: after a shake animation on the wrapped gift, a background thread
 * waits and then, on the UI thread, either opens the gift and lays out the status bar, money bag
 * and a GiftView of gift items, or sends the user to log in. Tapping a gift item sends a GET
 * request, and a 200 reply shows a coupon image with flying heat and coin icons. 2500 ms later a
 * runnable on a private HandlerThread posts a message back to the main-thread handler, which rolls
 * the two counters. The shared flag_click allows only one request at a time. Login results come
 * back through onActivityResult under request codes 11 and 21.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.GiftItem;
import com.bellevex.juniorstrong.MyViews.GiftView;
import com.bellevex.juniorstrong.MyViews.TextCounter.RiseNumberTextView2;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.AnimationUtil;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.GiftMsgBean;
import com.bellevex.juniorstrong.bean.GiftMsgList;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import tyrantgit.explosionfield.ExplosionField;

public class GiftActivity extends Activity {

	public String encourage;
	public String heat;
	public ImageView money_bag;
	public RiseNumberTextView2 encourage_num,heat_num;
	private GiftView giftView;
	// 在主线程中滚动更新鼓励值和热度值
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_CHANGE_NUMBER:
				GiftMsgList giftMsgList = (GiftMsgList) msg.obj;
				encourage_num.withNumber(Float.parseFloat(giftMsgList.getValue_wealth()),
						Float.parseFloat(encourage_num.getText().toString())).start();
				heat_num.withNumber(Float.parseFloat(giftMsgList.getValue_heat()),
						Float.parseFloat(heat_num.getText().toString())).start();
				flag_click = true;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Bound to handlerThread's looper in onCreate, so delayed runnables posted here run off the
	 * main thread.
	 */
	private Handler myHandler;
	private Runnable runnable1;
	/**
	 * The only message code that handleMessage acts on; any other code falls through to the
	 * default branch and is ignored.
	 */
	private final int START_CHANGE_NUMBER = 3;
	/**
	 * Both come from the same gift_num extra, but giftNum adds 3: for gift_num "5", eight items
	 * are drawn and five taps can fetch a gift.
	 */
	private int giftNum, shootNum;//礼物总数，剩余可点击礼物数
	private String package_id;
	private String token;// the token of the user
	private UserInfo userInfo;
	private ImageView icon_back_gift;
	private ImageView gift_present;
	private RelativeLayout gift_contains,layout_coins;
	private AnimationUtil util = new AnimationUtil();
	private LinearLayout status_bar;
	private ExplosionField mExplosionField;
	/**
	 * Set true once the gift has been opened; the re-login dialog uses it to choose between
	 * request code 21 and 11.
	 */
	private boolean gift_isoppen = false;//礼物状态默认为否

	/**
	 * Counts gifts opened by successful replies, so a redraw after login shows only what is left.
	 */
	private int clicked_num = 0;//当前被点击的数量 
	/**
	 * Read from MainActivity's static fields when this instance is constructed; every size and
	 * position below is a fraction of these two values.
	 */
	private float displaywidth = MainActivity.displayWidth;// the window width
															// of the phone
	private float displayheight = MainActivity.displayHeight;// the window
																// height of the
																// phone
	public boolean flag_click = true;
	private HandlerThread handlerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		// getLooper() returns null for a thread that has not been started, so start() has to come
		// before the Handler is built.
		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());
		userInfo = UserInfo.sharedUserInfo();
		token = userInfo.getToken();// 获取用户的token
		Bundle bundle = getIntent().getExtras();
		package_id = bundle.getString("package_id");
		// Both parses throw NumberFormatException if the extra is not a plain integer string.
		giftNum = Integer.parseInt(bundle.getString("gift_num"))+3;
		shootNum = Integer.parseInt(bundle.getString("gift_num"));
		
		icon_back_gift = (ImageView) findViewById(R.id.icon_back_gift);
		icon_back_gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GiftActivity.this.finish();
			}
		});

		layout_coins = (RelativeLayout) findViewById(R.id.layout_coins);
		gift_contains = (RelativeLayout) findViewById(R.id.gift_contains);//礼物以及礼物包的内容展示layout
		gift_present = (ImageView) findViewById(R.id.gift_present);
		status_bar = (LinearLayout) findViewById(R.id.status_line);
		money_bag = (ImageView) findViewById(R.id.money_bag);
		encourage_num = (RiseNumberTextView2) findViewById(R.id.encourage_num);//鼓励数值
		heat_num = (RiseNumberTextView2) findViewById(R.id.heat_num);
		

		util.startShakeAnim(GiftActivity.this, gift_present);// 礼物摇晃动画
		giftView = new GiftView(this);//定义礼物信息
		mExplosionField = ExplosionField.attach2Window(this);//礼物爆炸特效
		// Started last because its UI-thread block uses views and fields that are assigned above.
		thread.start();//启动线程
	}

	/**
	 * Built with the activity instance and started once in onCreate; if it is interrupted during
	 * the sleep, the gift is never opened and only the stack trace is printed.
	 */
	final Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1800);//等待摇晃动画后执行下面操作
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A token of three or more characters counts as logged in; otherwise the
						// login screen is opened with request code 11, whose success result
						// repeats this opening in onActivityResult.
						if (token != null && token.length() > 2) {//判断当前用户是已经登录
							final MediaPlayer play = MediaPlayer.create(
									GiftActivity.this, R.raw.shake);//礼物摇晃时候的声音
							play.start();
							mExplosionField.explode(gift_present);//礼物拆开的特效
							gift_present.setVisibility(View.GONE);
							status_bar.setVisibility(View.VISIBLE);
							// The bar is 90% of the screen width wide and 10% of it tall, and the
							// 5% left offset centres it: with a width of 1080 it is 972 by 108
							// pixels at x = 54.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									(int) (displaywidth * 0.9),
									(int) (displaywidth * 0.1));
							status_bar.setLayoutParams(params);
							status_bar.setX(displaywidth * 0.05f);
							status_bar.setY(displayheight * 0.1f);

							money_bag.setVisibility(View.VISIBLE);
							// A square 32% of the width across at x = 34% centres the bag, since
							// 34% + 16% = 50%.
							RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
									(int) (displaywidth * 0.32),
									(int) (displaywidth * 0.32));
							money_bag.setLayoutParams(params1);
							money_bag.setX(displaywidth * 0.34f);
							money_bag.setY(displayheight * 0.01f);
							showGifts(giftNum);//展现礼物内容
							gift_isoppen = true;
						} else {
							Toast.makeText(GiftActivity.this, "请先登录",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(GiftActivity.this,
									ActivityLogin.class);
							startActivityForResult(intent, 11);
						}
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent means the login screen closed without a result; the user is then asked
		// whether to try again. Otherwise the token is reloaded in every case, but the gift is
		// opened only for request 11 with "success"; for request 21 nothing else changes.
		if (data != null) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			userInfo = UserInfo.sharedUserInfo();
			token = userInfo.getToken();
			if(requestCode == 11 && result.equals("success"))
			{
				// Clears the container before showGifts adds giftView to it again, so the view
				// never has a parent when it is re-added. This path uses an 80% bar with a 10%
				// offset instead of 90% and 5%.
				gift_contains.removeAllViews();
				mExplosionField.explode(gift_present);
				gift_present.setVisibility(View.GONE);
				status_bar.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) (displaywidth * 0.8),
						(int) (displaywidth * 0.1));
				status_bar.setLayoutParams(params);
				status_bar.setX(displaywidth * 0.1f);
				status_bar.setY(displayheight * 0.1f);

				money_bag.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
						(int) (displaywidth * 0.32),
						(int) (displaywidth * 0.32));
				money_bag.setLayoutParams(params1);
				money_bag.setX(displaywidth * 0.34f);
				money_bag.setY(displayheight * 0.01f);
				// Redraws only the unopened items: eight drawn and two opened gives six.
				showGifts(giftNum-clicked_num);//重新展现剩下的优惠券总数
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否重新登录？");
			builder.setTitle("提示");
			builder.setPositiveButton("是",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(GiftActivity.this,
									ActivityLogin.class);
							// Once the gift is open, code 21 only refreshes the token; before
							// that, code 11 opens the gift after login.
							if (gift_isoppen == true) {
								startActivityForResult(intent, 21);
							} else {
								startActivityForResult(intent, 11);
							}
						}
					});
			builder.setNegativeButton("否",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GiftActivity.this.finish();
						}
					});
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
		}
	}

	// 用于游戏生命周期控制
	@Override
	protected void onResume() {// 重新显示到前台时恢复游戏状态
		super.onResume();
		giftView.resume();
	}

	@Override
	protected void onPause() {// 转入后台或重新启动其他Activity时暂停游戏
		super.onPause();
		giftView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper drops any runnable still waiting in myHandler, so a pending counter
		// roll never runs after the screen is gone.
		handlerThread.quit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {// 创建菜单
		// Returns true without inflating any menu resource, so no menu items are added.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {// 处理菜单项按钮
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called both on first opening and after a login. The listener hit-tests every touch event,
	 * with no check of the action type, against each item's axis-aligned box with strict bounds,
	 * so points on an edge miss. The first item hit ends the loop, and every path returns false.
	 */
	private void showGifts(int giftNum) {//展现利物包内容的函数
		gift_contains.addView(giftView);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		giftView.addGifts(giftNum);//根据传入的礼物数量展现礼物内容
		giftView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (shootNum > 0) {
					float touchX = event.getX();
					float touchY = event.getY();
					for (int i = 0; i < giftView.gifts.size(); i++) {
						// An item at x = 100, y = 200 that is 150 wide and 150 tall is hit by a
						// touch at (180, 260), since 100 < 180 < 250 and 200 < 260 < 350.
						GiftItem giftitem = giftView.getOneGiftItemPsosidion(i);
						float width = giftitem.width;
						float height = giftitem.height;
						if (touchX > giftitem.x && touchY > giftitem.y
								&& touchX < giftitem.x + width
								&& touchY < giftitem.y + height) {
							// While a request is pending, further hits are swallowed and no second
							// request is sent for the same or another item.
							if(flag_click)
							{
								flag_click = false;
								getGiftMsg(i, giftitem, width, height);//根据当前触到的礼物得去礼物信息
							}
							return false;
						}
					}
					return false;
				} else {
					// Shown on every touch event once all taps are used up.
					Toast.makeText(GiftActivity.this, "当前用户获取礼物的机会已经用完了，下次再来吧！", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		});
	}

	/**
	 * Runs from the success callback: it removes item i, plays the shake sound and explodes the
	 * item's bitmap, then counts the tap. The coupon image is 80% by 55% of the screen width,
	 * placed at 10% across and 35% down.
	 */
	private void showAdvertisement(final GiftMsgList giftMsgList, int i, GiftItem giftitem, float width, float height) {
		giftView.removeOnePic(i);

		final MediaPlayer play = MediaPlayer.create(GiftActivity.this,
				R.raw.shake);
		play.start();
		// The explosion box is widened by rotation/20 and lengthened by 120 pixels. For x = 100, y
		// = 200, a size of 150 and a rotation of 40, it is Rect(100, 200, 252, 470).
		mExplosionField.explode(giftitem.bitmap, new Rect((int) giftitem.x, (int) giftitem.y, (int) (giftitem.x + width + giftitem.rotation/20.0f), (int) (giftitem.y + height+120)), 0l, 1000l);
		shootNum--;
		clicked_num++;
		final ImageView couponView = new ImageView(GiftActivity.this);
		ImageLoader.getInstance().displayImage(giftMsgList.getPic_url(),couponView);//通过第三方开源库加载优惠券封面
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = (int) (displaywidth*0.8);
		params.height = (int) (displaywidth*0.55);
		couponView.setLayoutParams(params);
		couponView.setX(displaywidth*0.1f);
		couponView.setY(displayheight*0.35f);
		layout_coins.addView(couponView);
		util.setAlphScalAnim(couponView, displaywidth*0.5f, displayheight*0.5f, 1000);

		encourage = giftMsgList.getValue_wealth();
		heat = giftMsgList.getValue_heat();

		// Both icons start at the same point, and its y also comes from the screen width; only
		// their translation targets differ.
		showHeatIcon(displaywidth*0.4f, displaywidth*0.8f);
		showWealthIcon(displaywidth*0.4f, displaywidth*0.8f);
				
	}

	/**
	 * 获取礼物信息
	 */
	
	private void getGiftMsg(final int i, final GiftItem giftitem, final float width, final float height)
	{
		// A new client is built for every tap, and the callbacks keep the tapped index and item so
		// the reply can act on the right one.
		HttpUtils httpUtils = new HttpUtils();
		//设置连接超时
		httpUtils.configTimeout(5000);
		//设置当前线程池容量
		httpUtils.configRequestThreadPoolSize(10);
		//设置缓存过期的时间
		httpUtils.configCurrentHttpCacheExpiry(0);
		//设置文本显示的编码
		httpUtils.configResponseTextCharset("UTF-8");
		//准备url地址
		String url = "https://api.example/index.php/port/gift_feed/receive_gift1";
		//准备请求方式,get或者post
		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.GET;
		//准备参数
		RequestParams params = makeParams();
		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				flag_click = true;
				Toast.makeText(GiftActivity.this, "网络请求失败，请查看你的网络连接！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try
				{
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					// Every non-200 code, including codes with no case below, re-enables taps at
					// once. For 200 the flag stays false until the delayed counter message is
					// handled.
					if (code != 200) flag_click = true;
					switch (code) {
					case 200:
						Gson json = new Gson();
						GiftMsgBean giftmsgbean = json.fromJson(responseInfo.result,GiftMsgBean.class);
						// The coupon and icon animations start now, and the counters roll only
						// when the runnable below fires 2500 ms later.
						showAdvertisement(giftmsgbean.getData(), i, giftitem, width,height);
						final GiftMsgList giftMsgList = giftmsgbean.getData();
						// Replaced on each success; because flag_click blocks new requests until
						// the message is handled, at most one such runnable is pending.
						runnable1 = new Runnable() {

							private synchronized void startChangeNumber() {
								Message m = new Message();
								m.what = START_CHANGE_NUMBER;
								m.obj = giftMsgList;
								handler.sendMessage(m);
							}

							@Override
							public void run() {
								startChangeNumber();
								try {
									Thread.sleep(1100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
							}
						};
						myHandler.postDelayed(runnable1, 2500);
						break;
					case 401:
						Toast.makeText(GiftActivity.this, "账号异常，请重新登录", Toast.LENGTH_SHORT).show();
						AlertDialog.Builder builder=new AlertDialog.Builder(GiftActivity.this);
						builder.setMessage("检测到您的账号已异地登录，是否重新登录？");
						builder.setTitle("提示");  
						builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(GiftActivity.this,ActivityLogin.class);
								// Code 21 means a successful login only refreshes the token and
								// keeps the opened gift view.
								startActivityForResult(intent, 21);
							}
						});
						builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								GiftActivity.this.finish();
							}
						});
						AlertDialog alertdialog=builder.create();  
						alertdialog.show();  
						break;
					case 204:
						Toast.makeText(GiftActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						break;
					case 400:
						Toast.makeText(GiftActivity.this, "无效请求", Toast.LENGTH_SHORT).show();
						break;
					case 205:
						Toast.makeText(GiftActivity.this, "你所参加的活动已结束", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		httpUtils.send(method, url, params, callBack);
	}
	/**
	 * 将token和package_id通过后台的安全策略
	 */
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		// The raw token is never sent: it is hashed together with a fixed suffix, and package_id
		// goes along unchanged from the intent extras.
		params.addQueryStringParameter("token", MD5Utils.getMD5(token+"YOUR_TOKEN_SALT"));
		params.addQueryStringParameter("package_id", package_id);
		return params;
	}
	
	/***
	 * 红包激战效果
	 */
	private void showWealthIcon(float toX,float toY)
	{
		ImageView img_coin = new ImageView(this);
		// A 200 by 200 pixel icon; the animation offsets passed below are deltas from this
		// starting point.
		img_coin.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
		img_coin.setImageResource(R.drawable.coins);
		img_coin.setX(toX);
		img_coin.setY(toY);
		layout_coins.addView(img_coin);
		// With a width of 1080 and a height of 1920, the coin moves 162 pixels right and 384 up
		// while shrinking to half size.
		setAlphTransScalAnim(img_coin, 0.15f*displaywidth, -0.2f*displayheight, 0.5f, 0.5f);
	}
	private void showHeatIcon(float toX,float toY)
	{
		ImageView heaticon = new ImageView(this);
		heaticon.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
		heaticon.setImageResource(R.drawable.heat);
		heaticon.setX(toX);
		heaticon.setY(toY);
		layout_coins.addView(heaticon);
		// The heat icon goes much further right than the coin (0.8 of the width against 0.15), so
		// the two icons split apart.
		setAlphTransScalAnim(heaticon, 0.8f*displaywidth, -0.2f*displayheight, 0.5f, 0.5f);
	}
	
	/**
	 * 控件动画方式
	 * @param view  对象
	 * @param toX    x方向上的坐标
	 * @param toY	y方向上的坐标
	 * @param toScalX	x方向上的变大倍数
	 * @param toScalY	y方向上的变大倍数
	 */
	public void setAlphTransScalAnim(final View view,final float toX,final float toY,final float toScalX,final float toScalY
			) 
	{
		// The first phase fades the view in over 1500 ms; its end listener starts the move, shrink
		// and fade-out phase, so the whole flight takes about 3000 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
		alphaAnimation.setDuration(1500);//设置动画持续时间  
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {  
              
            @Override  
            public void onAnimationStart(Animation animation) {  
                  
            }  
              
            @Override  
            public void onAnimationRepeat(Animation animation) {  
                  
            }  
              
            @Override  
            public void onAnimationEnd(Animation animation) {
            	setTransScalAlphAnim(view, toX, toY, toScalX, toScalY);
            }  
        }); 
        view.startAnimation(alphaAnimation);  

	}
	public void setTransScalAlphAnim(final View view,final float toX,final float toY,final float toScalX,final float toScalY
			 ) 
	{
		// No pivot is given to the scale, so it shrinks toward the view's top-left corner while
		// the translation moves it by toX and toY.
		AnimationSet  animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation=new TranslateAnimation(0, toX, 0, toY);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, toScalX, 1, toScalY);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1500);//设置动画持续时间  
        animationSet.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {  
                  
            }  
              
            @Override  
            public void onAnimationRepeat(Animation animation) {  
                  
            }  
              
            @Override  
            public void onAnimationEnd(Animation animation) {
            	// When the flight ends, the money bag gets a shake around a point 60% across and
            	// 50% down the bag, based on its left and top fractions of MainActivity's screen
            	// size.
            	util.myShakeAnim(money_bag, MainActivity.displayWidth*0.34f+money_bag.getWidth()*0.6f, MainActivity.displayHeight*0.01f+money_bag.getHeight()*0.5f);
            }  
        });  
        view.startAnimation(animationSet);  
        // Set after startAnimation but before the animation has run, it still takes effect and
        // keeps the icon at its faded end state instead of snapping back.
        animationSet.setFillAfter(true); 
	}

}
