/*
 * Shows a paged, searchable list of institutions fetched over HTTP, and opens a binding screen for
 * the row tapped. loadData requests one page of loadCount rows into the shared campusList. The
 * first successful page binds the adapter and, if the page came back full, registers load-more;
 * later pages and pull-to-refresh results only notify the adapter. Typing in the search box clears
 * the list and posts a search request instead, and emptying the box reloads page 1. A hint overlay
 * stays visible until it is tapped, and that choice is kept in SharedPreferences.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.OnLoading;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.CampusStyleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles item clicks itself, so a tapped row's id and name can be passed on to OrganizationBand.
 */
public class CampusStyleActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	//搜索框改变需要用到的Handler声明
	private Handler myHandler;
	//控件定义
	private LinearLayout mBack;
	private RelativeLayout prompt_message;
	private ListView listView;
	private OnLoading refresh;
	/**
	 * Created here so the refresh and search handlers can call notifyDataSetChanged before the
	 * first page arrives. initViews later replaces it with a new instance that is bound to the
	 * ListView.
	 */
	private MyAdapter mAdapter = new MyAdapter();
	private EditText etSearch;
	private ImageView ivDeleteText;
	//列表数据定义
	private List<CampusStyleBean> campusList = new ArrayList<>();
	/**
	 * Starts at 1. Load-more increments it, refresh and search reset it to 1, and a failed list
	 * request steps it back.
	 */
	private int page =1; //定义列表下拉的页数
	private int loadCount =15; //定义下拉加载的列表项个数
	private Context context = this;
	/**
	 * True only between a pull-to-refresh and the answer to its request. It makes loadData's
	 * page-1 success stop the spinner instead of rebinding the list.
	 */
	private boolean refrashing=false;//刷新状态
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_style);
		
		prompt_message=(RelativeLayout)findViewById(R.id.prompt_layout);
		//读取提示信息的值
		SharedPreferences sharefrist0 = CampusStyleActivity.this.getSharedPreferences("fristrun",MODE_PRIVATE);
        // Defaults to true, so the hint shows until the overlay has been tapped once.
        Boolean isSoupon=sharefrist0.getBoolean("bandInstitution_ischeck", true);
        if(isSoupon)
        {
        	prompt_message.setVisibility(View.VISIBLE);
        }
        else
        {
        	prompt_message.setVisibility(View.GONE);
        }
		
		//背景单击事件
		prompt_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt_message.setVisibility(View.GONE);
				SharedPreferences sharefrist = CampusStyleActivity.this.getSharedPreferences("fristrun",MODE_PRIVATE);
                SharedPreferences.Editor sharedata = sharefrist.edit();
                sharedata.putBoolean("bandInstitution_ischeck", false);//此部分存入XML
                sharedata.commit();
			}
		});
		
		mBack = (LinearLayout) findViewById(R.id.ll_title_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//跳转参数
		intent = getIntent();
		//提交认证
		findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CampusStyleActivity.this, ApplyForOrgActivity.class);
				startActivity(intent);
			}
		});
		
		//列表初始化
		loadData();
		
		// The request started above answers asynchronously, so these views are assigned before its
		// callbacks use listView and refresh.
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		refresh = (OnLoading) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.lv_bangcityselect_listview);
		//设置刷新，调用加载函数
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page =1;//刷新后回到第一页
				// The list is cleared first so the page-1 answer shows only fresh rows. The flag
				// set next sends that answer to the refresh branch of loadData.
				campusList.clear();
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				refrashing = true;
				
				loadData();//刷新时也请求更新
			}
		});
		//设置搜索事件
		searchClick();
	}
	
	private void searchClick()
	{
	    // The search Runnable clears the list the adapter shows and reads the search box, so it runs
	    // on the UI thread; the request itself is sent asynchronously.
	    myHandler = new Handler(getMainLooper());
	    //搜索任务
	    Runnable eChanged = new Runnable() {
	            @Override
	            public void run() {
	            	// Reads the box when the Runnable runs, not when it was posted.
	            	String data = etSearch.getText().toString();     
	            	page=1;
	        		campusList.clear();
	        		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	            	loadSearchData(data);
	            }
	        };
	 
		  ivDeleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etSearch.setText("");
				}
			});
		
		//为搜索框设置TextChanged监听  
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			//内容为空时加载全部列表，否则按输入内容搜索
			@Override
			public void afterTextChanged(Editable s) {
				// When the box is emptied, the unfiltered first page is reloaded. Because
				// refrashing is false, that success rebinds the adapter through initViews and
				// re-checks load-more.
				if(s.length()==0)
				{
					ivDeleteText.setVisibility(View.GONE);
					page=1;
					campusList.clear();
					if (mAdapter != null) mAdapter.notifyDataSetChanged();
					loadData();
				}else{
					ivDeleteText.setVisibility(View.VISIBLE);
					// Each non-empty edit posts one more search. Every run clears the list; only
					// the answer to the text now in the box is shown.
					myHandler.post(eChanged);
				}	
			}
		});
	}
	
	//条件搜索功能
	private void loadSearchData(String search_data) {
		RequestParams params = new RequestParams();
		// Only the search text is sent, in the POST body. No page or count goes with it, so one
		// answer carries every match.
		params.addBodyParameter("query", search_data);
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8");
		// With a cache expiry of 0, each call goes to the server rather than returning a cached
		// copy.
		http.configCurrentHttpCacheExpiry(0L);
		http.send(HttpRequest.HttpMethod.POST, "https://www.campus-api.example/index.php/port/search/forInstitution", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.shortToast(context,msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Drops any answer whose query no longer matches the box. For example, if "a" and
				// then "ab" are typed and the reply for "a" arrives last, it is ignored and the
				// results for "ab" stay.
				if (!search_data.equals(etSearch.getText().toString())) return;
				// Cleared again because another reply may have filled the list since the Runnable
				// cleared it.
				campusList.clear();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Gson json = new Gson();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i=0;i<jsonArray.length();i++){
						CampusStyleBean bean = json.fromJson(jsonArray.getString(i),CampusStyleBean.class);
						campusList.add(bean);
					}
					// The rows are parsed before the code is checked, so a body without a data
					// array throws JSONException and skips both the toast and the notify.
					if(jsonObject.getInt("code") != 200) {
						ToastUtil.shortToast(context, jsonObject.getString("message"));
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//上拉加载更多数据
	private void onloadData(){
		// Load-more is enabled only when the first page came back full. With loadCount at 15, a
		// first page of 15 rows registers the listener, while 14 rows means there is nothing more
		// to fetch.
		if(campusList.size()>=loadCount){
			refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
				@Override
				public void onLoad() {
					// Waits 1500 ms before requesting the next page. The loading indicator is
					// cleared as soon as the request is sent, not when its response arrives.
					// Search results come in one answer, so nothing more is loaded under a search.
					refresh.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (etSearch.getText().length() > 0) {
								refresh.setLoading(false);
								return;
							}
							// The page is raised before the request goes out. If the request
							// fails, the failure callback lowers it again, so after a failed page
							// 2 the next scroll asks for page 2 again.
							page++;
							loadData();
							refresh.setLoading(false); //加载完成把加载文件设置为false
						}
					}, 1500);
				}
			});
		}
	}

	/**
	 * Runs after a first-page success. It binds a fresh adapter, so the earlier field instance is
	 * no longer the one shown.
	 */
	private void initViews(){
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);//适配
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent();
		// position indexes campusList directly because the adapter draws its rows in list order.
		intent.putExtra("school",campusList.get(position).getId());
		intent.putExtra("ORG_NAME",campusList.get(position).getName());
		intent.setClass(getApplicationContext(),OrganizationBand.class);
		startActivity(intent);
	}
	
	//加载数据
	public void loadData() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000);
		http.configRequestThreadPoolSize(10);
		http.configResponseTextCharset("UTF-8");
		http.configCurrentHttpCacheExpiry(0L);
		// makeParams is evaluated at call time, so the request carries the current page and
		// loadCount.
		http.send(HttpRequest.HttpMethod.GET, "https://www.campus-api.example/index.php/port/institution/index1",makeParams(),
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// On page 1 the page is left as it is. Any refresh spinner is also stopped, so a
				// failed pull does not leave it running.
				if (page > 1) page--;//请求失败时回退页码
				refresh.setRefreshing(false);
				refrashing = false;
				ToastUtil.shortToast(context,msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Gson json = new Gson();
					if (jsonObject.getInt("code") != 200){
						page--;//请求失败时回退页码
						ToastUtil.shortToast(context,jsonObject.getString("message"));
					} else {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i=0;i<jsonArray.length();i++){
							CampusStyleBean bean = json.fromJson(jsonArray.getString(i),CampusStyleBean.class);
							campusList.add(bean);
						}
						// Pages 2 and later append below the existing rows, so notifying the
						// adapter is enough.
						if(page>=2){
							mAdapter.notifyDataSetChanged();
						}else{
							if(refrashing == true){
								mAdapter.notifyDataSetChanged(); //刷新UI
								ToastUtil.shortToast(context, "刷新成功！");
								refresh.setRefreshing(false); //上方加载图标刷新后不见
								refrashing=false;
							}else{
								// Initial load, or a reload after the search box is cleared: binds
								// the adapter, then decides on load-more from the list size.
								initViews();
								onloadData();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private RequestParams makeParams(){
		RequestParams params = new RequestParams();
		// Both values go out as query-string text; for example, the second page sends count=15 and
		// page=2.
		params.addQueryStringParameter("count",""+loadCount);
		params.addQueryStringParameter("page",""+page);
		return params;
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return campusList.size();
		}
		@Override
		public Object getItem(int position) {
			// onItemClick reads rows from campusList by position, not through getItem or
			// getItemId.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A recycled row already carries its Holder as its tag, so the findViewById lookups
			// are skipped.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				//没有可复用的convertView时新建并保存ViewHolder对象
				convertView = getLayoutInflater().inflate(R.layout.item_fragmentmine_mycourse,null);
				holder = new Holder();
				holder.tv_city= (TextView) convertView.findViewById(R.id.course_teacher);
				holder.tv_name = (TextView) convertView.findViewById(R.id.course_name);
				holder.im_logo = (ImageView) convertView.findViewById(R.id.course_img); 
				convertView.setTag(holder);
			}
			// Every field is set on each call because a recycled view still shows the values of
			// its previous row.
			holder.tv_name.setText(campusList.get(position).getName());
			holder.tv_city.setText(campusList.get(position).getCity());
			// The logo is loaded by the shared ImageLoader using the display options from
			// ImageLoaderUtils.
			ImageLoader.getInstance().displayImage(campusList.get(position).getLogo(), holder.im_logo, ImageLoaderUtils.showPicOptionsPersonHead);
			return convertView;
		}
		//存储类
		class Holder
		{
			/**
			 * These hold the row's views as found once at inflation, so reused rows only need
			 * their contents set.
			 */
			TextView tv_name,tv_city;
			ImageView im_logo;
		}
	}
}
