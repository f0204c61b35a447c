/*
 * Shows a paged list of one user's followers and lets the viewer follow or unfollow each one from
 * its row. The host first calls getFansList with a list and an optional uid. That call builds the
 * ListView and adapter, inflating the layout itself if onCreateView has not run yet. onCreateView
 * then reuses that layout and wires pull-to-refresh and load-more. onRefresh and onLoad both go
 * through loadData, which appends parsed rows to fansList. Tapping a row's follow icon records the
 * row in ps and posts through concern and uploadMethod. A reply with code 200 flips that row's
 * following flag between "1" and "0".
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.bellevex.juniorstrong.Activity.ActivityLogin;
import com.bellevex.juniorstrong.Activity.PersonPageActivity;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.LoginBean;
import com.bellevex.juniorstrong.bean.PersonalPageFansBean;
import com.bellevex.juniorstrong.bean.StandardISLBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.List;

/**
 * 我的粉丝 的fragment
 */
public class FragmentFans extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	ListView mFansLv;
	MyAdapter adapter;
	private RefreshLayout refresh;
	View view;
	/**
	 * Page number sent with every list request; onLoad raises it before fetching and a failure or
	 * 204 reply lowers it again, so it ends on the last page that returned rows.
	 */
	private int page = 1;
	/**
	 * Position of the row whose follow icon was tapped last; uploadMethod copies it when a request
	 * starts.
	 */
	private int ps;
	/**
	 * Same list object the host passed to getFansList, so rows appended by loadData and the
	 * clearing in onRefresh are seen by the host too.
	 */
	List<PersonalPageFansBean> fansList;
	HttpUtils http=new HttpUtils();
	/**
	 * Stays empty until getFansList receives a non-null uid; makeParams uses its emptiness to pick
	 * the query parameters.
	 */
	private String uid="";
	private PersonalPageFansBean ppfb;
	private UserInfo userInfo=UserInfo.sharedUserInfo();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getFansList 可能先于此处调用，那时 init 已加载布局并设好列表，沿用它
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_fans, null);
		}

		// The refresh layout is looked up only here, so refresh and load callbacks depend on the
		// view having been created.
		refresh = (RefreshLayout) view.findViewById(R.id.rl_fragmentfans_load);
		refresh.setOnRefreshListener(this);
		refresh.setOnLoadListener(this);

		return view;
	}

	/**
	 * A null uid keeps the previous value instead of clearing it; must run before onLoad or the
	 * adapter is used, since fansList and adapter are set here.
	 */
	public void getFansList(List<PersonalPageFansBean> fansList,String uid, Context context) {

		this.fansList = fansList;
		if(uid!=null){
			this.uid=uid;
		}
		init(context);

	}

	/**
	 * Each call builds a new adapter and attaches it, so calling getFansList again replaces the
	 * previous adapter.
	 */
	private void init(Context context) {

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_fans,
					null);
		}
		mFansLv = (ListView) view.findViewById(R.id.lv_personpage_fans);
		adapter = new MyAdapter(context);
		mFansLv.setAdapter(adapter);

		mFansLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				// Opens the person page in "otherwaytocenter" mode for the tapped follower's uid;
				// the position indexes fansList directly.
				intent.putExtra("personalhomepage", "otherwaytocenter");
				intent.putExtra("otherwaytocenter",fansList.get(position).getUid());
				intent.setClass(getActivity(), PersonPageActivity.class);
				startActivity(intent);
			}
		});

	}
	/**
	 * Sends the MD5 of the stored token joined with a fixed suffix, plus the target user's uid as
	 * "id".
	 */
	private void concern(String uid,String path){
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
		LogTools.i("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", uid);
		params.addBodyParameter("id", uid);
		uploadMethod(params,path);
		
	}
	

/**
 * Reconfigures the shared client with a 20-second timeout on every call before posting params to
 * uploadHost.
 */
public void uploadMethod(RequestParams params,String uploadHost) {
    	
        // 记下本次点的行：回复到来前可能又点了别的行
        final int ps = this.ps;
        http.configTimeout(20000);
        http.configResponseTextCharset("UTF-8");
        http.configRequestThreadPoolSize(10);
        http.send(HttpRequest.HttpMethod.POST,
                uploadHost,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {}
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    
                    }

                    @Override
                    public void onFailure(HttpException exception, String str) {
                    	LogTools.i("+++", str);
                    	Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                     
                    	 LogTools.i("=====", responseInfo.result);
                          Gson json=new Gson();
                           // The reply is parsed as LoginBean only for its code and message; the
                           // message is toasted whatever the code.
                           LoginBean bean=json.fromJson(responseInfo.result, LoginBean.class);

                         	ToastUtil.shortToast(getActivity(), bean.getMessage());
                           // Only code 200 flips the tapped row: for example, a row at ps=3 with
                           // following "1" becomes "0", and the notify below redraws it with the
                           // person_pager_concern icon.
                           if(bean.getCode()==200){
                        	   if(fansList.get(ps).getFollowing().equals("1")){
									fansList.get(ps).setFollowing("0");
								}else{
									fansList.get(ps).setFollowing("1");
								}
                           }
                         	adapter.notifyDataSetChanged();
                    }

                });
       
	}
	/**
	 * Uses a fresh client with an 8-second timeout and cache expiry 0, so every page is fetched
	 * from the server rather than a cached copy.
	 */
	public void loadData() {
		HttpUtils http = new HttpUtils();
		http.configTimeout(8000);
		http.configRequestThreadPoolSize(10);
		http.configCurrentHttpCacheExpiry(0);
		http.configResponseTextCharset("UTF-8");
		
		//粉丝列表
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.app-server.example/index.php/port/user/followers",
				makeParams(), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						refresh.setLoading(false);
						refresh.setRefreshing(false);
						// Rolls back the increment made by onLoad so the next load-more asks for
						// the same page again.
						page--;
						ToastUtil.shortToast(getActivity(), arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Gson json = new Gson();
						LogTools.e("1111111111111111111111111", arg0.result);
						StandardISLBean sdb = json.fromJson(arg0.result,
								StandardISLBean.class);
						
						// Code 204 is treated as no more rows: spinners stop, the page increment
						// is undone and the server message is shown.
						if (sdb.getCode() == 204) {
							refresh.setLoading(false);
							refresh.setRefreshing(false);
							page--;
							ToastUtil.shortToast(getActivity(), sdb.getMessage());
							return;
						}
						// Each data map is copied into a new PersonalPageFansBean and appended, so
						// earlier pages stay in place.
						for (int i = 0; i < sdb.getData().size(); i++) {
							ppfb = new PersonalPageFansBean();
							Map2BeanUtil.map2Bean(sdb.getData().get(i),
									ppfb);
							fansList.add(ppfb);
						}
						adapter.notifyDataSetChanged();
						refresh.setLoading(false);
						refresh.setRefreshing(false);

					}

				});
	}

	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		
		//有 uid 且已登录时传 uid 和 token，没有 uid 时只传自己的 token，否则只传 uid
		if(!uid.isEmpty()&&userInfo.isLogin()){
			params.addQueryStringParameter("uid", uid);
			params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
		}
		else if(uid.isEmpty()){
			params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
		}else{
			params.addQueryStringParameter("uid", uid);
		}
		// With uid empty on page 1, the query holds only token and page=1.
		params.addQueryStringParameter("page", (page) + "");
		return params;
	}

	@Override
	public void onLoad() {
		// Fewer than 10 rows is taken to mean there is no further page: with 7 rows the spinner
		// just stops, with 10 or more page 2 is requested.
		if (fansList.size() < 10) {
			refresh.setLoading(false);
		} else {
			page++;
			loadData();
		}
	}

	@Override
	public void onRefresh() {
		// 个人主页的数据还没到（如打开时断网），还没有列表可刷新
		if (fansList == null) {
			refresh.setRefreshing(false);
			return;
		}
		// The list is emptied in place and the adapter notified before the request, so old rows
		// vanish at once and page 1 refills the same list.
		page = 1;
		fansList.removeAll(fansList);
		adapter.notifyDataSetChanged();
		loadData();
	}

	/**
	 * Reads rows straight from fansList by position; getItem and getItemId return fixed values.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return fansList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 装载布局
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.item_personpage_fans, null);

				// 获取控件对象
				holder.mHead = (ImageView) convertView
						.findViewById(R.id.iv_personpage_head);
				holder.mUserName = (TextView) convertView
						.findViewById(R.id.tv_personpage_username);
				holder.mTemperature = (TextView) convertView
						.findViewById(R.id.tv_personpage_temperature);
				holder.mConcern = (ImageView) convertView
						.findViewById(R.id.tv_personpage_concern);
				// 将控件封装在ViewHolder对象内
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Row data is taken from fansList for every bind, since recycled views keep nothing
			// but their ViewHolder.
			final PersonalPageFansBean ppfb = fansList.get(position);
			
			
			// 设置视图内容
			ImageLoader.getInstance().displayImage(ppfb.getLogo(),
					holder.mHead, ImageLoaderUtils.showPicOptionsPersonHead);
			holder.mUserName.setText(ppfb.getName());
			holder.mTemperature.setText(ppfb.getZanhits());
			// Only the string "1" shows the followed icon; any other value shows the follow icon.
			if(ppfb.getFollowing().equals("1")){
				holder.mConcern.setImageResource(R.drawable.person_pager_concerned);
			}else{
				holder.mConcern.setImageResource(R.drawable.person_pager_concern);
			}

			// The listener is set again on every bind so a recycled view's click targets the row
			// it now shows.
			holder.mConcern.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(userInfo.isLogin()){
						// ps is set before the request so uploadMethod captures this row.
						ps=position;
						concern(ppfb.getUid(),"https://www.app-server.example/index.php/port/friends/swap");
					}else{
						// Without a login the tap only prompts and opens the login screen; no
						// request is sent.
						ToastUtil.shortToast(getActivity(), "请先登录");
						Intent intent=new Intent();
						intent.setClass(getActivity(), ActivityLogin.class);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		// 建立一个类，用于封装布局中的视图控件
		public final class ViewHolder {

			public ImageView mHead;
			public TextView mUserName;
			public TextView mTemperature;
			public ImageView mConcern;
		}
	}

}
