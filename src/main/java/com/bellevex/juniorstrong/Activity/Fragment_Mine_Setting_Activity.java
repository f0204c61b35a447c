/*
 * Shows the settings menu with the installed version name and routes each row's click to its
 * screen through one onClick switch on view ids. The login state comes from the shared UserInfo
 * object, which the message and feedback rows check and the exit button clears, saves and cleans
 * before closing this screen.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.bean.UserInfo;

/**
 * Settings screen. Each row opens another screen; the message and feedback rows send a
 * logged-out user to the login screen instead.
 */
public class Fragment_Mine_Setting_Activity extends Activity implements
		View.OnClickListener {
	private LinearLayout back;
	private LinearLayout about_app;
	private LinearLayout pwd_change;
	private LinearLayout my_message;
	private LinearLayout help_app;
	private LinearLayout feedback;
	private TextView num_version;
	private Button exits;
	/**
	 * Fetched once when the activity is built, but isLogin() is read on every click, so the
	 * routing follows the login state at click time.
	 */
	private UserInfo userInfo = UserInfo.sharedUserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fragment_mine_setting);
		about_app = (LinearLayout) this.findViewById(R.id.llbtn_psl_about);
		pwd_change = (LinearLayout) this.findViewById(R.id.llbtn_psl_myshezhi);
		exits = (Button) this.findViewById(R.id.llbtn_psl_exit);
		back = (LinearLayout) this.findViewById(R.id.ll_title_left);
		num_version = (TextView) this.findViewById(R.id.num_version);
		my_message = (LinearLayout) this
				.findViewById(R.id.llbtn_setting_mymessage);
		help_app = (LinearLayout) this.findViewById(R.id.llbtn_psl_help);
		feedback = (LinearLayout) this
				.findViewById(R.id.llbtn_psl_findfriend);
		back.setVisibility(View.VISIBLE);
		// The label gets whatever getVersion returns; when the package lookup fails that is null,
		// and the text view then shows nothing.
		num_version.setText(this.getVersion());
		back.setOnClickListener(this);
		about_app.setOnClickListener(this);
		pwd_change.setOnClickListener(this);
		feedback.setOnClickListener(this);
		my_message.setOnClickListener(this);
		help_app.setOnClickListener(this);
		exits.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every listener set in onCreate is this activity, so all clicks arrive here; an id not
		// listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.ll_title_left:
			this.finish();
			break;
		case R.id.llbtn_setting_mymessage:
			Intent intent = new Intent();
			// A logged-out user is sent to the login screen instead of the info screen; the
			// feedback row below uses the same check.
			if (!userInfo.isLogin()) {
				intent.setClass(this, ActivityLogin.class);
			} else {
				intent.setClass(this, MyInfoActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.llbtn_psl_myshezhi:
			Intent intent1 = new Intent();
			intent1.setClass(this, NewPwdActivity.class);
			startActivity(intent1);
			onStart();
			break;
		case R.id.llbtn_psl_findfriend:
			Intent intent4 = new Intent();
			if (!userInfo.isLogin()) {
				intent4.setClass(this, ActivityLogin.class);
			} else {
				intent4.setClass(this, JudgementResqonseActivity.class);
			}
			startActivity(intent4);
			break;
		case R.id.llbtn_psl_about:
			Intent intent2 = new Intent();
			intent2.setClass(this, AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.llbtn_psl_help:
			Intent intent5 = new Intent();
			intent5.setClass(this, SettingHelpActivity.class);
			startActivity(intent5);
			break;
		case R.id.llbtn_psl_exit:
			// Logout order: the flag and token are cleared first so that save(this) persists the
			// logged-out state, then clean() runs and the screen closes.
			userInfo.setLogin(false);
			userInfo.setToken(null);
			userInfo.save(this);
			userInfo.clean();
			onStart();
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Looks up this app's own package with flags 0 and returns its versionName; any exception is
	 * printed and turned into a null result.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
