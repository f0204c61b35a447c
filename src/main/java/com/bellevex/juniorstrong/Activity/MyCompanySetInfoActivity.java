/*
 * Lets the user edit a club's name, contact, phone and description and submit them to the server.
 * The cid comes from the launching intent. Pressing the title-right button posts a runnable to a
 * background looper, which sends a GET carrying the token, the cid and the four EditText values.
 * The reply is forwarded to the main-thread handler: a 200 code sets RESULT_OK and closes the
 * page, and the server's message is toasted whatever the code.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改社团资料页面
* @ClassName: MyCompanySetInfoActivity
 */
public class MyCompanySetInfoActivity extends Activity {


	private UserInfo userInfo = UserInfo.sharedUserInfo();
	/**
	 * Background looper started in initData; every submit runs on it in the order tapped.
	 */
	private HandlerThread handlerThread;

	private Handler myHandler;

	private String cid;
	private LinearLayout mBack;
	private final int CHANGE_INFO_SUCCESS = 1;
	private final int TOAST_MESSAGE = 2;
	/**
	 * et1 to et4 map to the name, contact, tel and about parameters in makeParams.
	 */
	private EditText et1, et2, et3, et4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_company_set_info);
		initData();
		initViews();
	}
	private void initData() {
		cid = getIntent().getStringExtra("cid");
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
		et1 = (EditText)findViewById(R.id.et1);
		et2 = (EditText)findViewById(R.id.et2);
		et3 = (EditText)findViewById(R.id.et3);
		et4 = (EditText)findViewById(R.id.et4);
		findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds and posts a new runnable, so repeated taps send repeated
				// requests.
				runnable1 = new Runnable() {
					@Override
					public void run() {
						HttpUtils http = new HttpUtils();
						http.configTimeout(8000);
						http.configRequestThreadPoolSize(10);
						http.configCurrentHttpCacheExpiry(0);
						http.configResponseTextCharset("UTF-8");
						http.send(HttpRequest.HttpMethod.GET, "https://www.api-host.example/index.php/port/mycompany/change_company", makeParams(), new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException e, String s) {
							}
							@Override
							public void onSuccess(ResponseInfo<String> stringResponseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
									if (jsonObject.getInt("code") == 200) {
										// The success message is queued before the toast, so
										// finish runs first and the toast is still shown
										// afterwards.
										handler.sendEmptyMessage(CHANGE_INFO_SUCCESS);
									}
									// Every parsed reply reaches this point, success or not. If
									// "message" is missing, the JSONException skips the toast,
									// even though a success message may already be queued.
									Message m = new Message();
									m.what = TOAST_MESSAGE;
									m.obj = jsonObject.getString("message");
									handler.sendMessage(m);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				};
				myHandler.post(runnable1);
			}
		});
	}
	private Runnable runnable1;
	/**
	 * Runs inside the runnable, so the fields are read when the request is sent; empty fields are
	 * sent as empty strings.
	 */
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		// The token is the MD5Utils digest of the stored token with a fixed suffix, as in the
		// other club requests.
		params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+ "TOKEN_SALT_PLACEHOLDER"));
		params.addQueryStringParameter("cid", cid);
		params.addQueryStringParameter("name", et1.getText().toString());
		params.addQueryStringParameter("contact", et2.getText().toString());
		params.addQueryStringParameter("tel", et3.getText().toString());
		params.addQueryStringParameter("about", et4.getText().toString());
		return params;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHANGE_INFO_SUCCESS:
					// RESULT_OK tells a caller that started this page for a result that the club
					// info changed.
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case TOAST_MESSAGE:
					Toast.makeText(MyCompanySetInfoActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};
}
