/*
 * Shows the details of one club gift package and lets a logged-in user send a package_result
 * request for it. initData reads cid and package_id from the intent and starts a background
 * looper. getPriReceiveState then requests the package details, stores the first data entry in
 * priInfo, and tells the main-thread handler to fill six text views. The title-right button either
 * sends a logged-out user to the login screen or posts the second request, and the server's
 * message from that request is toasted.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的社团, 查看礼包信息
public class MyCompanyShowPriInfoActivity extends Activity {

	/**
	 * The activity itself, used by the inner click listener to build the login intent.
	 */
	private Context context;
	private UserInfo userInfo = UserInfo.sharedUserInfo();
	private HandlerThread handlerThread;
	private Handler myHandler;

	private String cid;
	/**
	 * Sent by both requests; the detail request carries nothing else.
	 */
	private String package_id;

	private LinearLayout mBack;
	private TextView tv_title_text;


	
	private final int FINISH_GET_PRI_INFO = 1;
	private final int TOAST_MESSAGE = 2;
	private TextView tv11,tv12,tv13,tv14,tv15,tv16;
	/**
	 * Thirteen strings in server order: id, name, num, num_surplus, wealth_surplus, end_time,
	 * state, wealth, start_time, ad, gift_type, receive_num, receive_wealth. It is assigned before
	 * FINISH_GET_PRI_INFO is sent, so the handler never reads it unset.
	 */
	private String[] priInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_company_show_pri_info);
		initData();
		initViews();
		// Runs after initViews, because the handler writes into the text views bound there.
		getPriReceiveState();
	}
	private void initData() {
		context = this;
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		package_id = intent.getStringExtra("package_id");
		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());
	}

	private void initViews() {
		mBack = (LinearLayout) findViewById(R.id.ll_title_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv11 = (TextView) findViewById(R.id.tv11);
		tv12 = (TextView) findViewById(R.id.tv12);
		tv13 = (TextView) findViewById(R.id.tv13);
		tv14 = (TextView) findViewById(R.id.tv14);
		tv15 = (TextView) findViewById(R.id.tv15);
		tv16 = (TextView) findViewById(R.id.tv16);
		findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user gets a toast and the login screen, and no request is sent;
				// after logging in they must tap again.
				if (!userInfo.isLogin()) {
					ToastUtil.shortToast(getApplicationContext(), "请先登录！");
					Intent intent = new Intent();
					intent.setClass(context, ActivityLogin.class);
					startActivity(intent);
				}else {
					// Posted to the same looper as the detail request, so it starts only after any
					// earlier runnable has run.
					runnable2 = new Runnable() {
						@Override
						public void run() {
							HttpUtils http = new HttpUtils();
							http.configTimeout(8000);
							http.configRequestThreadPoolSize(10);
							http.configCurrentHttpCacheExpiry(0);
							http.configResponseTextCharset("UTF-8");
							http.send(HttpRequest.HttpMethod.GET, "https://www.api-host.example/index.php/port/mycompany/package_result", makeParams2(), new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException e, String s) {
								}
								@Override
								public void onSuccess(ResponseInfo<String> stringResponseInfo) {
									try {
										JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
										Message m = new Message();
										m.what = TOAST_MESSAGE;
										// The message is toasted whatever the code; if "message"
										// is missing, the JSONException means nothing is shown.
										m.obj = jsonObject.getString("message");
										handler.sendMessage(m);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					};
					myHandler.post(runnable2);
				}
			}
		});
	}

	private void getPriReceiveState() {
		runnable1 = new Runnable() {
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				http.configTimeout(8000);
				http.configRequestThreadPoolSize(10);
				http.configCurrentHttpCacheExpiry(0);
				http.configResponseTextCharset("UTF-8");
				http.send(HttpRequest.HttpMethod.GET, "https://www.api-host.example/index.php/port/mycompany/package_details", makeParams(), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
							// Any code other than 200 leaves the views as the layout defines them.
							if (jsonObject.getInt("code") == 200) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// Only the first entry is used. An empty array makes
								// getJSONObject(0) throw, which is caught below, so nothing is
								// displayed.
								JSONObject jsonObject1 = jsonArray.getJSONObject(0);
								String id = jsonObject1.getString("id");
								String name = jsonObject1.getString("name");
								String num = jsonObject1.getString("num");
								String num_surplus = jsonObject1.getString("num_surplus");
								String wealth_surplus = jsonObject1.getString("wealth_surplus");
								String end_time = jsonObject1.getString("end_time");
								String state = jsonObject1.getString("state");
								String wealth = jsonObject1.getString("wealth");
								String start_time = jsonObject1.getString("start_time");
								String ad = jsonObject1.getString("ad");
								String gift_type = jsonObject1.getString("gift_type");
								String receive_num = jsonObject1.getString("receive_num");
								String receive_wealth = jsonObject1.getString("receive_wealth");
								priInfo = new String[]{id, name, num, num_surplus, wealth_surplus, end_time, state, wealth, start_time, ad, gift_type, receive_num, receive_wealth};
								handler.sendEmptyMessage(FINISH_GET_PRI_INFO);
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
	private Runnable runnable1;
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		// The detail query carries only package_id and no token, unlike makeParams2.
		params.addQueryStringParameter("package_id", package_id);
		return params;
	}
	private Runnable runnable2;
	private RequestParams makeParams2() {
		RequestParams params = new RequestParams();
		// The token is the MD5Utils digest of the stored token with a fixed suffix, sent together
		// with the club and package ids.
		params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+ "TOKEN_SALT_PLACEHOLDER"));
		params.addQueryStringParameter("cid", cid);
		params.addQueryStringParameter("package_id", package_id);
		return params;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FINISH_GET_PRI_INFO:
					// Indices follow priInfo's order: 1 name, 6 state, 8 start_time, 5 end_time.
					tv16.setText(priInfo[1]);
					tv11.setText(priInfo[6]);
					tv12.setText(priInfo[8]);
					tv13.setText(priInfo[5]);
					// Shows receive_num over num; for example, receive_num "3" and num "10"
					// display as "3/10".
					tv14.setText(priInfo[11]+"/"+priInfo[2]);
					// Shows receive_wealth over wealth in the same "received/total" form.
					tv15.setText(priInfo[12]+"/"+priInfo[7]);
					break;
				case TOAST_MESSAGE:
					Toast.makeText(MyCompanyShowPriInfoActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
}
