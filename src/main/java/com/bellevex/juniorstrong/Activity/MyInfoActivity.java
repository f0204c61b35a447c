/*
 * Shows the signed-in user's profile, read from the shared UserInfo instance, and lets each row be
 * edited. Tapping a row opens MyInfoModifyActivity, SelectSexActivity, the city picker, or a
 * birthday date dialog; the date dialog sends its change straight through ModifyUtil. Every return
 * from a started screen, and every birthday pick, calls refresh. refresh waits one second on a
 * worker thread, then has the main-thread handler re-run initData, so the labels show what
 * UserInfo holds by then. initData also runs in onResume, so on first launch it runs twice: once
 * from onCreate and again on resume.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.an.cityselect.City;
import com.an.cityselect.CitySelect1Activity;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.CountdownUtils;
import com.bellevex.juniorstrong.Utils.ModifyUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.Calendar;

/**
 * 个人资料页面，包含所有资料信息
 *
 */
public class MyInfoActivity extends AppCompatActivity implements View.OnClickListener{

	private LinearLayout back;
	private LinearLayout selectCity;
	private LinearLayout llAge;
	private LinearLayout llTel;
	private LinearLayout llNickname;
	private LinearLayout llSex;
	private LinearLayout llQQ;
	private LinearLayout llEmail;
	private Intent intent;
	private TextView city;
	private TextView age;

	/**
	 * Passed whole to CitySelect1Activity as the "city" extra when the city row is tapped.
	 */
	private City citylist=new City();	//城市列表


	private TextView userID;
	private TextView nickName;
	private TextView qq;
	private TextView sex;
	private TextView email;
	private TextView tel;

	/**
	 * Reset to the current date on every initData call; its year, month and day become the
	 * starting date of the birthday picker.
	 */
	private Calendar calendar; // 用来装日期的
	/**
	 * Reassigned from UserInfo.sharedUserInfo() on each initData call, so the labels read whatever
	 * instance that call returns at the time.
	 */
	private UserInfo userInfo=UserInfo.sharedUserInfo();

	/**
	 * Request code for the edit screens opened with startActivityForResult; onActivityResult does
	 * not check it and refreshes for any code.
	 */
	public static final int MODIFY = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		initViews();
		// The title-bar back area is hidden until this point; tapping it finishes the activity.
		back.setVisibility(View.VISIBLE);
		initData();
	}

	@Override
	protected void onResume(){
		super.onResume();
		initData();
	}

	//根据从userinfo获取的信息展示在view上
	public void initData(){
		calendar = Calendar.getInstance();
		userInfo=UserInfo.sharedUserInfo();//获取本实例

		userID.setText(userInfo.getName());
		nickName.setText(userInfo.getNichen());
		city.setText(userInfo.getCity());

		//展示性别年龄的问题

		if(userInfo.getAge().equals("0"))
			age.setText("未填写");
		else
			age.setText(userInfo.getAge()+"岁");
		// Age was mapped just above: "0" shows 未填写, and any other value gets 岁 appended, so "25"
		// shows 25岁. Sex works the same way: "0" shows 男, "1" shows 女, and any other string shows
		// 保密.
		if (userInfo.getSex().equals("0"))
			sex.setText("男");
		else if(userInfo.getSex().equals("1"))
			sex.setText("女");
		else
			sex.setText("保密");
		email.setText( userInfo.getEmail());
		tel.setText( userInfo.getTel());
		qq.setText(userInfo.getQq());
	}

	//点击部分
	public void initViews(){

		back=(LinearLayout)findViewById(R.id.ll_title_left);
		back.setOnClickListener(this);
		selectCity=(LinearLayout)findViewById(R.id.llbtn_mydata_city);
		selectCity.setOnClickListener(this);
		llNickname=(LinearLayout)findViewById(R.id.llbtn_mydata_nickname);
		llNickname.setOnClickListener(this);
		llAge=(LinearLayout)findViewById(R.id.llbtn_mydata_age);
		llAge.setOnClickListener(this);
		llSex=(LinearLayout)findViewById(R.id.llbtn_mydata_sex);
		llSex.setOnClickListener(this);
		llEmail=(LinearLayout)findViewById(R.id.llbtn_mydata_email);
		llEmail.setOnClickListener(this);
		llTel=(LinearLayout)findViewById(R.id.llbtn_mydata_tel);
		llTel.setOnClickListener(this);
		llQQ=(LinearLayout)findViewById(R.id.llbtn_mydata_qq);
		llQQ.setOnClickListener(this);

		userID = (TextView) findViewById(R.id.tv_mydata_userid);

		nickName = (TextView) findViewById(R.id.tv_mydata_nickname);

		city=(TextView)findViewById(R.id.tv_mydata_city);

		age=(TextView)findViewById(R.id.tv_mydata_age);

		sex=(TextView)findViewById(R.id.tv_mydata_sex);

		email=(TextView)findViewById(R.id.tv_mydata_email);

		tel=(TextView)findViewById(R.id.tv_mydata_tel);

		qq=(TextView)findViewById(R.id.tv_mydata_qq);

	}

	//具体点击逻辑
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_title_left:
			finish();
			break;
		// The nickname, email, tel and QQ rows all open MyInfoModifyActivity. They differ only in
		// the "port" extra ("nichen", "email", "tel" or "qq"), which tells that screen which field
		// to edit.
		case R.id.llbtn_mydata_nickname://点击昵称
			intent=new Intent();
			intent.setClass(MyInfoActivity.this, MyInfoModifyActivity.class);
			intent.putExtra("port","nichen");
			startActivityForResult(intent, MODIFY);
			break;
		case R.id.llbtn_mydata_city://城市
			Intent in=new Intent(MyInfoActivity.this,CitySelect1Activity.class);
			in.putExtra("city",citylist); //获得所有城市
			// Request code 132 is not checked anywhere; onActivityResult refreshes for it exactly
			// as it does for MODIFY.
			startActivityForResult(in, 132);	//选择省市
			break;
		case R.id.llbtn_mydata_age://点击年龄
			// The picker starts on today's date from calendar. DatePicker months are zero-based,
			// so picking 5 March 2010 gives monthOfYear 2 and the text 2010年3月5日.
			// CountdownUtils.getTime converts that text, and ModifyUtil then sends it as the
			// "born" field to account/update_profile2.
			MyDateDialog datePickerDialog = new MyDateDialog(this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
							ModifyUtil.modify(MyInfoActivity.this,"account/update_profile2","born",CountdownUtils.getTime(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日"));
							// The label is not set from the picked date; refresh re-reads UserInfo
							// one second later.
							refresh();
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setTitle("选择生日");
			datePickerDialog.show();
			break;
		case R.id.llbtn_mydata_sex://点击性别
			intent=new Intent();
			intent.setClass(MyInfoActivity.this, SelectSexActivity.class);
			startActivityForResult(intent, MODIFY);
			// Passing 0, 0 opens the sex picker with no enter or exit animation.
			overridePendingTransition(0, 0);
			break;
		case R.id.llbtn_mydata_email://点击邮箱
			intent=new Intent();
			intent.setClass(MyInfoActivity.this, MyInfoModifyActivity.class);
			intent.putExtra("port","email");
			startActivityForResult(intent, MODIFY);
			break;
		case R.id.llbtn_mydata_tel://点击电话
			intent=new Intent();
			intent.setClass(MyInfoActivity.this, MyInfoModifyActivity.class);
			intent.putExtra("port","tel");
			startActivityForResult(intent, MODIFY);
			break;
		case R.id.llbtn_mydata_qq://点击QQ
			intent=new Intent();
			intent.setClass(MyInfoActivity.this, MyInfoModifyActivity.class);
			intent.putExtra("port","qq");
			startActivityForResult(intent, MODIFY);
			break;
		}
	}

	/**
	 * Subclasses DatePickerDialog only to replace onStop with an empty body, so the parent's
	 * onStop logic does not run when the dialog stops.
	 */
	class MyDateDialog extends DatePickerDialog {

		public MyDateDialog(Context context, OnDateSetListener callBack,
							int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onStop() {
		}

	}

	/**
	 * The one-second sleep runs on a new thread, so the main thread is not blocked. Message 200
	 * then reaches handler on the main thread, where views may be changed.
	 */
	public void refresh(){
		new Thread(){
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 200;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed on the main
	 * thread, so it runs on the main looper; it acts only on what-code 200.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				initData();

				break;
			}
		}
	};
	/**
	 * Runs for every request code and result code, including screens the user cancelled, and
	 * always schedules a delayed initData.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refresh();
	}
}
