/*
 * Shows the user's gift packages. onCreate sizes the list and calls getData, which sends a GET
 * with the hashed token. On code 200 it splits each package into open or not open using
 * packageUtil.ifOpenning on its creation time, then adds the not-open ones after the open ones in
 * openning_list. It then posts FINISHED_GET_MESSAGEDATA, and the handler attaches the adapter and
 * the item click listener. On code 204 it shows the no-package image instead. Each row starts a
 * CountdownUtils countdown, and onDestroy stops them.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.CountdownUtils;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.bean.GiftPackageBean;
import com.bellevex.juniorstrong.bean.GiftPackageList;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的礼包
 *
 */
public class MyPackageActivity extends Activity {

	/**
	 * Decides from a timestamp whether a package is open for claiming. It is used both while
	 * sorting the server data and again when each row is drawn.
	 */
	private MyPackageUtil packageUtil = new MyPackageUtil();
	/**
	 * Holds open packages first, then the announced ones added after parsing. This order is what
	 * the adapter shows and what click positions index into.
	 */
	List<GiftPackageList> openning_list = new ArrayList<GiftPackageList>();//正在进行的
	List<GiftPackageList> announced_list = new ArrayList<GiftPackageList>();//公告中的
	/**
	 * These two lists run parallel to the leading open part of openning_list, so index i is the
	 * same package as row i. The click listener relies on that.
	 */
	List<String> openning_package_id = new ArrayList<String>();//正在进行：礼包id
	List<String> openning_package_num = new ArrayList<String>();//正在进行：礼包领取数量

	UserInfo userInfo = UserInfo.sharedUserInfo();
	private static final int FINISHED_GET_MESSAGEDATA = 1;// 用户获取领取礼包信息

	/**
	 * Attaching the adapter here keeps it out of the request callback. It runs only after the
	 * lists have been fully built.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
				case FINISHED_GET_MESSAGEDATA:
					MyAdapter adapter = new MyAdapter();
					openning_view.setAdapter(adapter);
					openning_view.setOnItemClickListener(new MyClickListener());
					break;
			}
		}
	};

	//控件 → 礼包领取正在进行和显示无没有礼包
	private ListView openning_view;//领取中
	private LinearLayout back_layout;
	private TextView tv_title;
	private ImageView noPackage;//显示无礼包
	private TextView myGiftRecord;//我的礼包领取记录
	private CountdownUtils countdownUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_package);

		openning_view = (ListView) findViewById(R.id.openning_list);
		// The list is as wide as the screen and 85% of its height, both taken from MainActivity.
		// For example, a 1920-pixel-high display gives a 1632-pixel list.
		LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(MainActivity.displayWidth,(int)(MainActivity.displayHeight*0.85));
		openning_view.setLayoutParams(v_params);
		openning_view.setVisibility(View.VISIBLE);
		myGiftRecord = (TextView) findViewById(R.id.my_gift_record);
		countdownUtils = new CountdownUtils();

		back_layout = (LinearLayout) findViewById(R.id.ll_title_left);
		back_layout.setVisibility(View.VISIBLE);
		noPackage = (ImageView) findViewById(R.id.no_package);
		back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title_text);
		tv_title.setText("我的礼包");

		getData();

		myGiftRecord.setOnClickListener(new RecordClickListener());
	}

	@Override
	protected void onDestroy() {
		// Stops the countdowns that the adapter rows started, before the activity is torn down.
		countdownUtils.stopCountdown();
		super.onDestroy();
	}

	private void getData() {
		HttpUtils http = new HttpUtils();
		// 8000 ms timeout and a cache expiry of 0, so the package list is not served from an
		// earlier cached GET.
		http.configTimeout(8000);
		http.configRequestThreadPoolSize(10);
		http.configCurrentHttpCacheExpiry(0);
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/gift_feed/receive_package",makeParams(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure only a toast is shown. No adapter is attached, so the list
						// stays empty.
						Toast.makeText(MyPackageActivity.this, "网络请求失败，请查看你的网络连接！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {

							JSONObject jsonObject = new JSONObject(arg0.result);
							// The same text is parsed twice: JSONObject reads the code, and Gson
							// maps the full body into GiftPackageBean.
							if(jsonObject.getInt("code") == 200){
								openning_view.setVisibility(View.VISIBLE);
								noPackage.setVisibility(View.GONE);
								Gson json = new Gson();
								GiftPackageBean bean = json.fromJson(arg0.result,GiftPackageBean.class);
								for (GiftPackageList msg:bean.getData()){
									// Example: items A, B and C where only B is open. B goes into
									// the open lists, and A and C go into announced_list. The loop
									// below then gives openning_list = [B, A, C] and
									// openning_package_id = [B's id].
									if(packageUtil.ifOpenning(msg.getCreated_at())){//领奖进行中
										openning_list.add(msg);
										openning_package_id.add(msg.getId());
										openning_package_num.add(msg.getNum());
									}else {
										announced_list.add(msg);
									}
								}
								for (int i = 0;i < announced_list.size();i++){
									openning_list.add(announced_list.get(i));
								}
								handler.sendEmptyMessage(FINISHED_GET_MESSAGEDATA);
							}else if(jsonObject.getInt("code") == 204){
								openning_view.setVisibility(View.GONE);
								noPackage.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		// The token is sent as the MD5 of the stored token with a fixed suffix appended. The other
		// activities use the same scheme.
		params.addQueryStringParameter("token",MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
		return params;
	}

	// 我的礼包
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count covers both open and announced packages.
			return openning_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 加载listview数据
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, and convertView is not reused. The Holder tag
			// is set but never read back.
			View view = View.inflate(MyPackageActivity.this, R.layout.item_package_announced, null);
			Holder holder = new Holder();
			holder.package_title = (TextView) view.findViewById(R.id.package_name);
			holder.package_time = (TextView) view.findViewById(R.id.package_time);
			holder.package_count_down = (TextView) view.findViewById(R.id.package_daojishi);
			holder.package_prompt = (TextView) view.findViewById(R.id.package_status);
			holder.package_img = (ImageView) view.findViewById(R.id.package_img);
			view.setTag(holder);
			GiftPackageList vlt = openning_list.get(position);
			holder.package_title.setText(vlt.getName());

			// Both branches show the same validity period. Open rows count down to due_at with
			// "后结束" and end with "已结束!". Not-yet-open rows count down to created_at with "后领取" and
			// end with "点击领取!".
			if(packageUtil.ifOpenning(vlt.getCreated_at())){//领奖进行中
				holder.package_time.setText("有效期:"+packageUtil.exchangTimeData(vlt.getCreated_at())+"---"+packageUtil.exchangTimeData(vlt.getDue_at()));
				countdownUtils.startCountdown(MyPackageActivity.this,holder.package_count_down,vlt.getDue_at(),"后结束","已结束!");
				holder.package_prompt.setText("(领取中...)");
				ImageLoader.getInstance().displayImage(vlt.getPic_url(),holder.package_img,ImageLoaderUtils.showPicOptionsPersonHead);
			}else {
				holder.package_time.setText("有效期:"+packageUtil.exchangTimeData(vlt.getCreated_at())+"---"+packageUtil.exchangTimeData(vlt.getDue_at()));
				countdownUtils.startCountdown(MyPackageActivity.this,holder.package_count_down,vlt.getCreated_at(),"后领取","点击领取!");
				holder.package_prompt.setText("(未开始...)");
				ImageLoader.getInstance().displayImage(vlt.getPic_url(),holder.package_img,ImageLoaderUtils.showPicOptionsPersonHead);
			}
			return view;
		}
		class Holder {
			TextView package_title, package_time, package_count_down, package_prompt;
			ImageView package_img;
		}
	}

	private class RecordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the claim-record screen. It needs no extras.
			Intent intent = new Intent(MyPackageActivity.this,GiftRecordMsgActivity.class);
			startActivity(intent);
		}
	}

	private class MyClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows in the open prefix open GiftActivity. Example: with 2 open and 3 announced
			// packages, positions 0–1 navigate and positions 2–4 do nothing.
			if (position < openning_package_id.size()){
				Intent intent = new Intent(MyPackageActivity.this,GiftActivity.class);
				// Passes the package id and claim count as the strings from the parallel lists,
				// under the keys package_id and gift_num.
				intent.putExtra("package_id",openning_package_id.get(position));
				intent.putExtra("gift_num",openning_package_num.get(position));
				startActivity(intent);
			}
		}
	}
}
