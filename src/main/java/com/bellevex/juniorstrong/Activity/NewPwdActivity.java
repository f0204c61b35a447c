/*
 * Lets the user change their password. On Save, the new password is trimmed and must be 6–16
 * characters long and match the repeated entry. After that, updatePwd posts the MD5 of the old and
 * new passwords plus the hashed token to the server, and the screen closes. The back area also
 * closes the screen. Both views send their clicks to onClick, which first calls BaseActivity's
 * handler.
 */
package com.bellevex.juniorstrong.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.LoginBean;
import com.bellevex.juniorstrong.bean.UserInfo;

/**
 * 修改密码
 *
 */
public class NewPwdActivity extends BaseActivity {
	
	private LinearLayout mBack;
	private Button btnCommit;
	
	private EditText etOPwd,etNPwd,etNPwd2;//原始密码，修改密码，重复密码(Edittext格式)
	private String oldPwd,newPwd,newPwd2;//原始密码，修改密码，重复密码(String格式)
	private LinearLayout llbtnBack;

	private UserInfo userInfo = UserInfo.sharedUserInfo();

	/**
	 * The back area and the Save button are both registered with this activity as their listener,
	 * so both clicks arrive here.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			// Values are trimmed, so leading and trailing spaces do not count. For example, "
			// abc123 " counts as 6 characters.
			oldPwd = etOPwd.getText().toString().trim();
			newPwd = etNPwd.getText().toString().trim();
			newPwd2 = etNPwd2.getText().toString().trim();

			// Only the new password is checked. The old password is sent however long it is.
			if (newPwd.length() < 6 || newPwd.length() > 16) {
				ToastUtil.shortToast(this, "密码长度为6-16位！");
				break;
			}
			if (!newPwd.equals(newPwd2)) {
				ToastUtil.shortToast(this, "两次密码输入不一致！");
				break;
			}
			// The screen closes right after the request starts. The result is reported only
			// through the toasts in the callback.
			updatePwd();
			finish();
			break;

		default:
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpwd);
		initviews();
		initData();
		btnCommit.setText("保存");
		btnCommit.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
	}

	private void initviews() {
		mBack = (LinearLayout) findViewById(R.id.ll_title_left);
		btnCommit = (Button) findViewById(R.id.btn_title_right);
		btnCommit.setOnClickListener(this);
		etOPwd = (EditText) findViewById(R.id.et_newpwd_oldpwd);
		etNPwd = (EditText) findViewById(R.id.et_newpwd_newpwd);
		etNPwd2 = (EditText) findViewById(R.id.et_newpwd_newpwd2);
	}

	private void initData() {
		
	}
	
	/**
	 * post方式传递服务器修改密码
	 */
	private void updatePwd(){
		// The request is sent from a new thread. makeParams reads the password fields that onClick
		// set just before.
		new Thread(){
			public void run() {
				HttpUtils http = new HttpUtils();
				http.configTimeout(20000);
				http.configRequestThreadPoolSize(10);
				http.configResponseTextCharset("UTF-8");

				http.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/port/account/update_password",makeParams(), new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(NewPwdActivity.this, "shibai--> "+arg1, Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Gson json = new Gson();
						LoginBean registerInfor = json.fromJson(arg0.result,LoginBean.class);
						// Code 200 reports success and closes the screen. Every other code reports
						// failure.
						if(registerInfor.getCode() == 200){
							Toast.makeText(NewPwdActivity.this,"密码修改成功！",Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(NewPwdActivity.this,"密码修改失败",Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		}.start();
	}
	
	/**
	 * 构造参数(用户和密码)
	 *  
	 * @return
	 */
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		// Both passwords are sent as MD5 hashes in the POST body. The token uses the same salted
		// hash as the other screens.
		params.addBodyParameter("original_password", MD5Utils.getMD5(oldPwd));
		params.addBodyParameter("new_password", MD5Utils.getMD5(newPwd));
		params.addBodyParameter("token",MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
		return params;
	}
}
