/*
 * Shows the signed-in user's gift claim records as a paged list with pull-to-refresh and
 * load-more. Each load builds a GET request from the hashed token, the current page and a fixed
 * count of 15, then appends the returned entries to gift_record_list. The shared page counter is
 * advanced by onLoad, reset to 1 by onRefresh, and rolled back when a request fails or the server
 * code is not 200. The first page attaches the adapter through the Handler, and later pages only
 * notify it. The adapter reads gift_record_list directly, so every change to that list must be
 * followed by an adapter update.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.GiftGotList;
import com.bellevex.juniorstrong.bean.GiftGotMsg;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class GiftRecordMsgActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{

	private LinearLayout back_layout;
	private TextView tv_title;
	private RefreshLayout refresh;
	private List<GiftGotList> gift_record_list;
	private UserInfo userInfo;
	private String token;
	/**
	 * One-based page number read by makeParams when a request is built. It is moved before the
	 * request is sent and undone on failure, so after a failed load-more it points back at the
	 * last page that loaded.
	 */
	private int page = 1;
	private ListView my_record_Msg;
	/**
	 * Created once with the activity and reused across refreshes. setAdapter on page 1 and
	 * notifyDataSetChanged on later pages both redraw the same instance.
	 */
	private MyAdapter mAdapter=new MyAdapter();
	private static final int FINISHED_GET_MESSAGEDATA = 1;
	
	/**
	 * Only FINISHED_GET_MESSAGEDATA is acted on; it attaches mAdapter to the list view after the
	 * first page arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FINISHED_GET_MESSAGEDATA:
					my_record_Msg.setAdapter(mAdapter);
					break;
	
				default:
					break;
			}
	
		};
	};
	
	private MyPackageUtil util = new MyPackageUtil();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_record_msg);
		gift_record_list = new ArrayList<GiftGotList>();
		refresh=(RefreshLayout) findViewById(R.id.refresh_view);
		refresh.setOnRefreshListener(this);
		refresh.setOnLoadListener(this);
		userInfo = UserInfo.sharedUserInfo();
		token = userInfo.getToken();
		my_record_Msg = (ListView) findViewById(R.id.record_msg_list);
		back_layout = (LinearLayout) findViewById(R.id.ll_title_left);
		back_layout.setVisibility(View.VISIBLE);
		back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GiftRecordMsgActivity.this.finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title_text);
		tv_title.setText("礼物领取记录");
		loadData();
	}
	
	@Override
	public void onLoad() {
		// Load-more asks for the next page. For example, with page 1 shown the request uses
		// page=2, and a failed response sets page back to 1.
		page++;
		loadData();
	}
	@Override
	public void onRefresh() {
		page = 1;
		// Old rows are emptied and the adapter notified before the reload, so page 1 results
		// replace the list instead of being appended after stale rows.
		if (gift_record_list.size() > 0) {
			gift_record_list.removeAll(gift_record_list);
			mAdapter.notifyDataSetChanged();
		}
		loadData();
	
	}
	
	
	private void loadData(){
		HttpUtils http = new HttpUtils();
		// Requests that take longer than 5000 ms end in onFailure.
		http.configTimeout(5000);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8"); 
		RequestParams params = makeParams();
		http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/gift_records/get_infomation",params,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the page step taken by onLoad and stops both the refresh and load-more
				// indicators so the user can try again.
				page--;
				refresh.setRefreshing(false);
				refresh.setLoading(false);
				ToastUtil.shortToast(GiftRecordMsgActivity.this, "网络请求失败，请查看你的网络连接！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Gson json = new Gson();
				GiftGotMsg bean = json.fromJson(response.result, GiftGotMsg.class);
				// Both indicators are stopped before the code check, so they end whether or not
				// the server accepted the request.
				refresh.setRefreshing(false);
				refresh.setLoading(false);
				// A non-200 code rolls the page back like a network failure, but shows no message.
				if(bean.getCode() != 200){
					page--;
				}else{
					for (int i = 0; i < bean.getData().size(); i++) {
						gift_record_list.add(bean.getData().get(i));
					}
					// Page 1 goes through the Handler to attach the adapter. Page 2 and later only
					// append rows to the adapter that is already attached.
					if(page>=2){
						mAdapter.notifyDataSetChanged();
					} else {
						handler.sendEmptyMessage(FINISHED_GET_MESSAGEDATA);
					}
				}
			}
		});
	}
	
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		// The stored token with a fixed suffix appended is MD5-hashed, and only the hash is sent.
		params.addQueryStringParameter("token", MD5Utils.getMD5(token+"YOUR_TOKEN_SALT"));
		params.addQueryStringParameter("page", ""+page);
		// Page size is fixed at 15 records per request.
		params.addQueryStringParameter("count", "15");
		return params;
	}

	public void onBackPressed() {
		super.onBackPressed();
		GiftRecordMsgActivity.this.finish();
	}
	
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return gift_record_list.size();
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
			Holder holder=null;
			// A recycled row already carries its Holder in its tag, so the five child views are
			// looked up only when a row is first inflated.
			if(convertView!=null){
				holder=(Holder) convertView.getTag();
			}else{
				convertView=View.inflate(GiftRecordMsgActivity.this, R.layout.item_gift_cord, null);
				holder=new Holder();
				holder.gift_name=(TextView) convertView.findViewById(R.id.package_name);
				holder.gift_temp=(TextView) convertView.findViewById(R.id.num_heat);
				holder.gift_wealth=(TextView) convertView.findViewById(R.id.num_value);
				holder.gift_time=(TextView) convertView.findViewById(R.id.gift_record_time);
				holder.gift_img=(ImageView) convertView.findViewById(R.id.my_record_img);
				convertView.setTag(holder);
			}
			GiftGotList vlt=gift_record_list.get(position);
			holder.gift_name.setText(vlt.getName());
			holder.gift_temp.setText(vlt.getValue_heat());
			holder.gift_wealth.setText(vlt.getValue_wealth());
			// created_at is converted by util.exchangTimeData before the claim-date label is put
			// in front of it.
			holder.gift_time.setText("领取日期:"+util.exchangTimeData(vlt.getCreated_at()));
			// The image is loaded asynchronously with the shared options used for person-head
			// pictures.
			ImageLoader.getInstance().displayImage(vlt.getPic_url(), holder.gift_img,ImageLoaderUtils.showPicOptionsPersonHead);
			return convertView;
		}
		class Holder{
			public TextView gift_name;
			public TextView gift_temp;
			public TextView gift_wealth;
			public TextView gift_time;
			public ImageView gift_img;
		}
	}
}
