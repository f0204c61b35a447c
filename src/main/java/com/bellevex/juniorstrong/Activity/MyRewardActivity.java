/*
 * Shows the user's honors as a paged image list with pull-to-refresh and load-more. loadData sends
 * a GET with the hashed token and the current page. On code 200 it appends the results to
 * RewardList and posts a message that sets the adapter. On a failure or on codes 204 and 205 it
 * stops both indicators, moves page back by one and shows a toast. onLoad moves to the next page
 * only once 10 or more items are held, and onRefresh resets to page 1 after clearing the list.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.PersonalPageRewardBean;
import com.bellevex.juniorstrong.bean.PersonalPageRewardList;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 	我的荣誉列表
 *
 */
public class MyRewardActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener{
	/**
	 * The handler's message code for setting the adapter once a page has loaded.
	 */
	private static final int START_CHANGE_NUMBER         = 1; //数据加载完成，设置列表适配器
	
	//控件
	private ListView mRewardLv;
	private LinearLayout title_bar;
	private TextView title_name;
	private View view;
	
	//自定义控件
	private RefreshLayout refresh;
	
	//异步线程
	private HandlerThread handlerThread;
	private Handler myHandler;
	private Runnable runnable1;

	/**
	 * A 1-based page number sent as the page query parameter. onLoad increments it before each
	 * request, and the failure paths decrement it so the same page is asked for again next time.
	 */
	private int page = 1;//加载第几页
	private int ps;
	private List<PersonalPageRewardList> RewardList;
	private PersonalPageRewardList pprb;
	private MyAdapter adapter;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_CHANGE_NUMBER:
				mRewardLv.setAdapter(adapter);
				break;
			}
		}
	};
	HttpUtils http = new HttpUtils();
	private UserInfo userInfo = UserInfo.sharedUserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reward);
		mRewardLv = (ListView) findViewById(R.id.lv_fragmentmine_reward);
		title_name = (TextView) findViewById(R.id.tv_title_text);
		title_name.setText("我的荣誉");
		title_bar = (LinearLayout) findViewById(R.id.ll_title_left);
		title_bar.setVisibility(View.VISIBLE);
		title_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RewardList = new ArrayList<>();
		refresh = (RefreshLayout) findViewById(R.id.rl_fragmentreward_load);
		refresh.setOnRefreshListener(this);
		refresh.setOnLoadListener(this);
		adapter = new MyAdapter(this);
		// Requests page 1 as soon as the views and listeners are set up.
		loadData();
	}
	
	public void loadData(){
		HttpUtils http = new HttpUtils();
		http.configTimeout(8000);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/honor/honor_list", makeParams(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				refresh.setLoading(false);
				refresh.setRefreshing(false);
				// Example: load-more moved page from 2 to 3 and the request failed. page goes back
				// to 2, so the next onLoad asks for page 3 again.
				page --;
				ToastUtil.shortToast(MyRewardActivity.this,arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Gson json = new Gson();
				PersonalPageRewardBean reward = json.fromJson(arg0.result,PersonalPageRewardBean.class);
				// Codes 204 and 205 are handled the same way: no data is added and the server
				// message is shown as a toast.
				if (reward.getCode() == 204){
					refresh.setLoading(false);
					refresh.setRefreshing(false);
					page --;
					ToastUtil.shortToast(MyRewardActivity.this,reward.getMessage());
				}else if (reward.getCode() == 205){
					refresh.setLoading(false);
					refresh.setRefreshing(false);
					page --;
					ToastUtil.shortToast(MyRewardActivity.this,reward.getMessage());
				}else {
					// Only code 200 adds rows. Any other code still stops both indicators and sets
					// the adapter.
					if(reward.getCode() == 200){
						for (int i = 0;i < reward.getData().size(); i++){
							RewardList.add(reward.getData().get(i));
						}
					}
					refresh.setLoading(false);
					refresh.setRefreshing(false);
					// Later pages also call notifyDataSetChanged. The handler message that follows
					// sets the same adapter again in every case.
					if (page >= 2){
						adapter.notifyDataSetChanged();
					}
					handler.sendEmptyMessage(START_CHANGE_NUMBER);
				}
			}
		});
	}

	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
		params.addQueryStringParameter("page", page + "");
		return params;
	}

	@Override
	public void onLoad() {
		// This compares the total number of held items, not the size of the last page. Example:
		// with 7 items no request is sent. With 10 items page 2 is requested.
		if (RewardList.size() < 10){
			refresh.setLoading(false);
		}else {
			page++;
			loadData();
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		// removeAll with the list itself empties it. Notifying the adapter right away keeps the
		// ListView from drawing old rows while page 1 reloads.
		if (RewardList.size() > 0){
			RewardList.removeAll(RewardList);
			adapter.notifyDataSetChanged();
		}
		loadData();
	}
	
	public class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private MyPackageUtil util = new MyPackageUtil();

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return RewardList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view and holder are made only when convertView is null, and
			// otherwise the tagged holder is reused.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyRewardActivity.this).inflate(R.layout.item_fragmentmine_myreward, null);
				holder.mHead = (ImageView) convertView.findViewById(R.id.image_myreward);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			PersonalPageRewardList pprewardl = RewardList.get(position);
			// Each row binds only the honor picture URL. There is no text.
			ImageLoader.getInstance().displayImage(pprewardl.getHonor_pic(),holder.mHead);
			return convertView;
		}

		public final class ViewHolder{
			public ImageView mHead;
		}
	}

}
