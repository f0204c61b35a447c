/*
 * Confirmation dialog for deleting one message. tvDel posts the taskid extra with a hashed login
 * token. The cancel text, or a tap on the surrounding layout, finishes with RESULT_CANCELED. On
 * success, the Position extra (0 if absent) is sent back in the result intent so the caller knows
 * which row to remove.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.TaskBean;
import com.bellevex.juniorstrong.bean.UserInfo;

//删除消息类的说说
public class DeleteMessageActivity extends BaseActivity {
	private RelativeLayout click2Back;
	private TextView tvDel;
	private TextView tvCancel;
	private String messageId;
	private LinearLayout outermostView;
	private Intent intent;
	private int position;
	private TextView tvReply;
	
	private UserInfo userInfo= UserInfo.sharedUserInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_video);
		intent = getIntent();
		messageId = intent.getStringExtra("taskid");
		position = intent.getIntExtra("Position", 0);
		initView();
	}
	
	
	public void initView() {
		click2Back = (RelativeLayout) findViewById(R.id.ll_delete_dialog);
		tvDel = (TextView) findViewById(R.id.tv_delete_del);
		tvCancel = (TextView) findViewById(R.id.tv_delete_cancel);
		outermostView = (LinearLayout)findViewById(R.id.outermostView);
		
		// Tapping the outer dialog layout counts as cancel, with the same result as the cancel
		// text.
		click2Back.setOnClickListener(this);
		tvDel.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles each click first. The switch then deals with this screen's three
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_delete_del:
			deleteMessage();
			break;
		case R.id.tv_delete_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.ll_delete_dialog:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	
	public void deleteMessage() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(30000);  //设置连接超时时间
		http.configResponseTextCharset("UTF-8");
		http.configRequestThreadPoolSize(10);
		http.send(HttpRequest.HttpMethod.POST,"https://www.courseapp.example/index.php/port/msg/m_destroy",makeParams(),new RequestCallBack<String>(){
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			// On a transport failure the error is only logged, and the dialog stays open.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
		    	LogTools.i("+++", arg1);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogTools.i("=====", arg0.result);
					Gson json=new Gson();
					TaskBean bean=json.fromJson(arg0.result, TaskBean.class);
					Intent intent = new Intent();	
					intent.putExtra("Position", position);
					// Only code 200 sets RESULT_OK with the position. Otherwise the server message
					// is shown, and the finish below leaves the default cancelled result.
					if (bean.getCode() == 200) {
						setResult(RESULT_OK,intent);
					} else {
						ToastUtil.shortToast(getApplicationContext(), bean.getMessage());
					}
					   finish();
			}			
		});
		
	}
    private RequestParams makeParams(){
    	RequestParams params;
    	params = new RequestParams();
		// The token sent is the MD5 of the stored token plus a fixed suffix, built the same way as
		// on the comment-delete screen.
		params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT"));
		params.addBodyParameter("id",messageId);

        return params;
    }
}
