/*
 * Lists activities that can be signed up for, with paging and a live text search. Browsing uses a
 * paged GET, and searching uses a POST with the query text. Both write into the shared
 * activityList, which backs the adapter. Any text change clears the list and resets page to 1
 * before either load runs. Responses are dropped when the search box no longer matches what they
 * were requested for. Load-more is wired up only once the first browse page comes back full.
 * Tapping a row opens NextToApplyActivity with that activity's id, name and jump URL.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.OnLoading;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.InjoyListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InjoyActivity extends Activity implements AdapterView.OnItemClickListener{

	private LinearLayout layout_back;
	private TextView title;
	private OnLoading refresh;
	private int page = 1;
	private int loadCount = 15;				//每次加载数量
	private MyAdapter mAdapter;
	private EditText etSearch;
	private ImageView ivDeleteText;
	private Handler myHandler;
	/**
	 * Holds either browse results or search results, never a mix. Both the text watcher and the
	 * search runnable clear it before a new load starts.
	 */
	private List<InjoyListBean> activityList = new ArrayList<InjoyListBean>();
	private Context context = this;
	private ListView listView;
	private MyPackageUtil util = new MyPackageUtil();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_injoy);
		layout_back=(LinearLayout) findViewById(R.id.ll_title_left);
		layout_back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.tv_title_text);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InjoyActivity.this.finish();
			}
		});
		title.setText("活动报名");
		loadData();
		etSearch =(EditText) findViewById(R.id.etSearch);
		ivDeleteText=(ImageView) findViewById(R.id.ivDeleteText);
		refresh= (OnLoading) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.lv_bangcityselect_listview);
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			// Pull-to-refresh only stops the spinner and does not reload any data.
			@Override
			public void onRefresh() {
				refresh.setRefreshing(false);
			}
		});
		searchClick();
	}
	
	/**
	 * Load-more is enabled only when the first page filled a whole page. For example, 15 items out
	 * of a count of 15 register the listener, while 9 items leave load-more off.
	 */
	private void onloadData(){
		if (activityList.size() >= loadCount) {
			refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
				@Override
				public void onLoad() {
					// After a 1500 ms delay the page is advanced and the next request is sent. The
					// loading flag is cleared right away, before the response arrives.
					refresh.postDelayed(new Runnable() {
						@Override
						public void run() {
							page++;
							loadData();
							refresh.setLoading(false);
						}
					}, 1500);
				}
			});
		}
	}
	
	private void initViews() {
		// A new adapter is created on each page-1 load, so mAdapter is null until the first
		// successful browse or search.
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		listView.setOnItemClickListener(this);
	}
		

	public void loadData(){
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8"); 
		// A cache expiry of 0 means repeated requests go back to the server.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, "https://api.example/index.php/port/activity/activity_list",makeParams(),new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				page--;
				ToastUtil.shortToast(context, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// While the search box holds text, browse responses are ignored so they are not
				// appended to the search results.
				if (etSearch.length() > 0) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response.result);
					// A non-200 code undoes the page step and shows the server's message.
					if(jsonObject.getInt("code") != 200){
						page--;
						ToastUtil.shortToast(context, jsonObject.getString("message"));
					}else{
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for(int i = 0; i < jsonArray.length(); i++){
							// Each array entry is read back as a string and parsed again as an
							// object. A missing field throws JSONException, which stops filling
							// the list for the rest of this response.
							JSONObject jsonObjet1 = new JSONObject(jsonArray.getString(i));
							InjoyListBean bean = new InjoyListBean();
							bean.setId(jsonObjet1.getString("id"));
							bean.setName(jsonObjet1.getString("name"));
							bean.setPic(jsonObjet1.getString("pic"));
							bean.setJump_url(jsonObjet1.getString("jump_url"));
							bean.setEnd_at(jsonObjet1.getString("end_at"));
							activityList.add(bean);
						}
						if (page >= 2) {			//page = 1设置适配器，page >= 2刷新数据
							mAdapter.notifyDataSetChanged();
						} else {
							initViews();
							onloadData();			//可加载更多状态
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
	}
	
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		// Sends loadCount, which is 15, as the page size together with the current page number.
		params.addQueryStringParameter("count", ""+loadCount);
		params.addQueryStringParameter("page", ""+page);
		return params;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into activityList, so rows and list entries must
		// stay one-to-one.
		Intent intent = new Intent(context,NextToApplyActivity.class);
		intent.putExtra("id", activityList.get(position).getId());
		intent.putExtra("name_title", activityList.get(position).getName());
		intent.putExtra("url_activity", activityList.get(position).getJump_url());
		startActivity(intent);
	}
	
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return activityList.size();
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
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(InjoyActivity.this).inflate(R.layout.item_fragmentmine_match,null);
				holder.mHead = (ImageView) convertView.findViewById(R.id.image_match_icon);
				holder.endTime = (TextView) convertView.findViewById(R.id.end_time);
				// The banner is as wide as the row and 0.39 of the screen width tall. For example,
				// a display width of 1080 gives (int) 421.2 = 421 px.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (MainActivity.displayWidth * 0.39f));
				// The 10 px margins and the banner size are applied only when a row is first
				// inflated. Recycled rows keep them.
				params.setMargins(10, 10, 10, 10);
				holder.mHead.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			InjoyListBean item = activityList.get(position);
			ImageLoader.getInstance().displayImage(item.getPic(),holder.mHead);
			
			holder.endTime.setVisibility(View.VISIBLE);
			holder.endTime.setText("报名截止日期："+util.exchangTimeData(item.getEnd_at()));
			
			return convertView;
		}
		public final class ViewHolder {
			public ImageView mHead;
			public TextView endTime;
		}
	}
	
	
	private void searchClick() {
		// Bound to the main looper so the search runnable runs on the UI thread, after the current
		// text-change callback returns.
		myHandler = new Handler(getMainLooper());
		final Runnable eChanged = new Runnable() {
			public void run() {
				String data = etSearch.getText().toString();
				// A new search starts from page 1 with an empty list.
				page = 1;
				activityList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				loadSearchData(data);
			}
		};
		
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text triggers afterTextChanged with length 0, which reloads the
				// normal browse list.
				etSearch.setText("");
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box hides the clear icon and restores the paged browse list from page
				// 1.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
					page = 1;
					activityList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					loadData();
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
					// Each non-empty edit posts a fresh search, so typing several characters sends
					// one request per change.
					myHandler.post(eChanged);
				}
			}
		});
		
	}
	
	private void loadSearchData(final String search_data){
		RequestParams params = new RequestParams();
		// The search text is sent in the POST body under "query". The request carries no paging
		// parameters.
		params.addBodyParameter("query", search_data);
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8"); 
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/port/search/activity",params,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.shortToast(context, msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// If the box has changed since this request was sent, the response is dropped so
				// an older search cannot overwrite a newer one.
				if (!search_data.equals(etSearch.getText().toString())) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(response.result);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// The list is cleared again here so that only the latest matching response
					// fills it.
					activityList.clear();
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jsonObjet1 = new JSONObject(jsonArray.getString(i));
						InjoyListBean bean = new InjoyListBean();
						bean.setId(jsonObjet1.getString("id"));
						bean.setName(jsonObjet1.getString("name"));
						bean.setPic(jsonObjet1.getString("pic"));
						bean.setJump_url(jsonObjet1.getString("jump_url"));
						bean.setEnd_at(jsonObjet1.getString("end_at"));
						activityList.add(bean);
					}
					if(jsonObject.getInt("code") != 200){
						ToastUtil.shortToast(context, jsonObject.getString("message"));
					}
					// A search can finish before any browse page has loaded, so the adapter is
					// created here if it does not exist yet.
					if (mAdapter == null) {
						initViews();
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
		
	}
}
