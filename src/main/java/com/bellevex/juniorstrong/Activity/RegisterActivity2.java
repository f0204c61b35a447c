/*
 * Runs the same phone-number registration screen, with one addition: an optional institution id
 * passed in the launching Intent is forwarded to the server. Clicks post Runnables to a background
 * HandlerThread that send HttpUtils POSTs. The JSON replies become Messages for a main-thread
 * `handler`, which toasts the server text, runs a 60-second countdown after a code is sent, and
 * finishes the activity once registration succeeds. `HAVE_SEND_ACCESSCODE`, `count` and `timer`
 * are the state shared between that handler and the countdown. The city field is filled in from
 * storage when the picker launched with request code 132 returns.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.an.cityselect.CitySelect2Activity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ShapreUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends BaseActivity {
	private TextView accessCodeBtn;

	private EditText et_register_userid;
	private EditText et_register_password;
	private EditText et_register_passwordok;
	private EditText accessCodeTv;
	private TextView cityTv;
	private Button btn_register_commit;
	private TextView useragreement;
	private LinearLayout back;

	/**
	 * What `handler` receives: 1 starts the countdown, 2 only toasts (this is also sent for a
	 * rejected registration), and 3 toasts and closes.
	 */
	private final int GET_ACCESSCODE_SUCCESS = 1;
	private final int GET_ACCESSCODE_FAIL = 2;
	private final int REGISTER_SUCCESS = 3;
	/**
	 * Set to true by a successful code request and back to false when the countdown ends; while it
	 * is true, code-button clicks are dropped.
	 */
	private boolean HAVE_SEND_ACCESSCODE = false;
	private Timer timer;
	private TimerTask task;
	private int count;

	private Handler myHandler;
	private HandlerThread handlerThread;

	private Runnable runnable1;
	private Runnable runnable2;
	
	/**
	 * Read once in `initData`; it may be null when the launching Intent carries no such extra.
	 */
	private String INSTITUTION_ID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initData();
		initViews();
		// Relies on `initViews` having already assigned `back`.
		back.setVisibility(View.VISIBLE);
	}

	private void initData() {
		handlerThread = new HandlerThread("SUBSTITUTE");
		// `start()` comes first because `getLooper()` waits for the running thread's looper.
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());
		// A literal "null" string is treated like a missing value later, in `makeParams2`.
		INSTITUTION_ID = getIntent().getStringExtra("INSTITUTION_ID");
		count = -1;
	}

	public void initViews() {
		back = (LinearLayout) this.findViewById(R.id.ll_title_left);
		back.setOnClickListener(this);
		accessCodeBtn = (TextView) this.findViewById(R.id.accessCodeBtn);
		accessCodeBtn.setOnClickListener(this);
		cityTv = (TextView) this.findViewById(R.id.cityTv);
		et_register_userid = (EditText) this.findViewById(R.id.et_register_userid);
		et_register_password = (EditText) this.findViewById(R.id.et_register_password);
		et_register_passwordok = (EditText) this.findViewById(R.id.et_register_passwordok);
		accessCodeTv = (EditText) this.findViewById(R.id.accessCodeTv);
		useragreement = (TextView) this.findViewById(R.id.tv_register_useragreement);
		useragreement.setOnClickListener(this);
		btn_register_commit = (Button) this.findViewById(R.id.btn_register_commit);
		btn_register_commit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			RegisterActivity2.this.finish();
			break;
		case R.id.accessCodeBtn:
			// While a countdown is running, extra taps are ignored without any message.
			if (!HAVE_SEND_ACCESSCODE) {
				if (et_register_userid.getText().toString().equals(""))
					Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				else {

					runnable1 = new Runnable() {

						@Override
						public void run() {
							HttpUtils http = new HttpUtils();
							// 20000 ms timeout, a pool of 10 request threads, and UTF-8 response
							// text.
							http.configTimeout(20000);
							http.configRequestThreadPoolSize(10);
							http.configResponseTextCharset("UTF-8");
							http.send(HttpRequest.HttpMethod.POST,
									"https://www.api-server.example/index.php/port/account/get_Message",
									makeParams(et_register_userid.getText().toString()), new RequestCallBack<String>() {

										@Override
										public void onFailure(HttpException arg0, String arg1) {
											Toast.makeText(RegisterActivity2.this, arg1, Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onSuccess(ResponseInfo<String> arg0) {
											try {
												JSONObject jsoonObject = new JSONObject(arg0.result);
												// Only `code` 200 counts as sent. A reply without
												// `code` or `message` throws JSONException, which is
												// only printed, so no toast appears.
												if (jsoonObject.getInt("code") == 200) {
													Message m = new Message();
													m.what = GET_ACCESSCODE_SUCCESS;
													m.obj = jsoonObject.getString("message");
													// Hands off to the main-thread `handler`, which owns
													// all UI changes that follow.
													handler.sendMessage(m);
												} else {

													Message m = new Message();
													m.what = GET_ACCESSCODE_FAIL;
													m.obj = jsoonObject.getString("message");
													handler.sendMessage(m);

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

			}

			break;
		case R.id.btn_register_commit:
			String phonNum = et_register_userid.getText().toString();
			String password1 = et_register_password.getText().toString();
			String password2 = et_register_passwordok.getText().toString();
			String accessBtnString = accessCodeTv.getText().toString();
			String cityTvString = cityTv.getText().toString();
			// The first empty or mismatched field stops submission with its own toast. For
			// example, an empty confirmation field shows "请确认密码" even if the code field is also
			// empty.
			if (phonNum.equals(""))
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			else if (password1.equals(""))
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			else if (password2.equals(""))
				Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
			else if (!password1.equals(password2))
				Toast.makeText(this, "再次输入的密码不一致", Toast.LENGTH_SHORT).show();
			else if (accessBtnString.equals(""))
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			else if (cityTvString.equals(""))
				Toast.makeText(this, "请选择所在城市", Toast.LENGTH_SHORT).show();
			else {
				// Field values are collected by `makeParams2` when this runs on the worker thread.
				runnable2 = new Runnable() {

					@Override
					public void run() {
						HttpUtils http = new HttpUtils();
						http.configTimeout(20000);
						http.configRequestThreadPoolSize(10);
						http.configResponseTextCharset("UTF-8");
						http.send(HttpRequest.HttpMethod.POST,
								"https://www.api-server.example/index.php/port/account/create2", makeParams2(),
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										Toast.makeText(RegisterActivity2.this, arg1, Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										try {
											JSONObject jsonObject = new JSONObject(arg0.result);
											if (jsonObject.getInt("code") == 200) {

												Message m = new Message();
												m.what = REGISTER_SUCCESS;
												m.obj = jsonObject.getString("message");
												handler.sendMessage(m);

											} else {
												Message m = new Message();
												// A rejected registration reuses code 2, so the
												// screen stays open and shows the server message.
												m.what = GET_ACCESSCODE_FAIL;
												m.obj = jsonObject.getString("message");
												handler.sendMessage(m);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								});

					};
				};
				myHandler.post(runnable2);

			}

			break;
		case R.id.tv_register_useragreement:
			Intent intent = new Intent();
			intent.setClass(this, UserAgreementActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Sends only the phone number, under body key `name`.
	 */
	private RequestParams makeParams(String phoneNum) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", phoneNum);
		return params;
	}

	private RequestParams makeParams2() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", et_register_userid.getText().toString());
		// The password is passed through `MD5Utils.getMD5`, and the confirmation field is left
		// out.
		params.addBodyParameter("pass", MD5Utils.getMD5(et_register_password.getText().toString()));
		params.addBodyParameter("city", cityTv.getText().toString());
		params.addBodyParameter("vift", accessCodeTv.getText().toString());
		// `institution_id` is added only when the extra exists and is not the text "null";
		// otherwise the request carries the same four fields as a plain registration.
		if(INSTITUTION_ID != null && !INSTITUTION_ID.equals("null"))
		params.addBodyParameter("institution_id", INSTITUTION_ID);
		return params;
	}

	/**
	 * The field initializer runs on the thread that creates the activity, so this Handler delivers
	 * to the main looper and may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ACCESSCODE_SUCCESS:
				Toast.makeText(RegisterActivity2.this, (String) msg.obj, Toast.LENGTH_SHORT).show();

				HAVE_SEND_ACCESSCODE = true;
				// Example: ticks show 60, 59, … 0, decrementing each time. After showing 0,
				// `count` becomes -1, the timer is cancelled, the flag is cleared and the label
				// reverts to "验证码".
				count = 60;
				if (timer != null) timer.cancel();// 停掉上一次的倒计时
				timer = new Timer();
				task = new TimerTask() {

					@Override
					public void run() {
						// runOnUiThread() this 方法是将线程强制拉回到主线程中来。
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								accessCodeBtn.setText(" " + count + "秒 ");
								count--;
								if (count < 0) {
									// 当count小于0的是时候说明60秒已经到了。task就可以销毁了。
									timer.cancel();// 定时销毁。
									HAVE_SEND_ACCESSCODE = false;
									accessCodeBtn.setText("验证码");
								}
							}
						});
					}
				};
				// Zero delay shows 60 immediately, then ticks once per second.
				timer.schedule(task, 0, 1000);
				break;
			case GET_ACCESSCODE_FAIL:
				Toast.makeText(RegisterActivity2.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			case REGISTER_SUCCESS:
				Toast.makeText(RegisterActivity2.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				
				// Finishing right after the toast still lets the message appear.
				RegisterActivity2.this.finish();
				break;
			}
		}

	};

	public void setCityArea(View v) {

		Intent in = new Intent(this, CitySelect2Activity.class);
		// 132 is the request code checked in `onActivityResult`.
		startActivityForResult(in, 132);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 132:
			// This ignores `resultCode` and the returned Intent and reads `configure_city` from
			// storage. The key is then reset to empty, so a later return with nothing stored
			// clears the city.
			cityTv.setText(ShapreUtil.getStringSp(this, "configure_city", ""));
			ShapreUtil.saveStringSP(this, "configure_city", "");
			break;

		default:
			break;
		}
	}
}
