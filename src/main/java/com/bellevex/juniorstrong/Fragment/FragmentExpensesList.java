/*
 * Shows the logged-in user's paid records as a list that grows by pages of 10. onCreateView starts
 * the page-1 request at once. The first successful response creates the adapter and, if enough
 * rows arrived, installs the pull-up listener; later pages only append and notify the adapter.
 * Pull-down stops its spinner without reloading, and a failed or refused request lowers page
 * again.
 */
package com.bellevex.juniorstrong.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.MyViews.OnLoading;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;
import com.bellevex.juniorstrong.bean.WalletExpencesBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExpensesList extends Fragment{
	    private View view;
	    private MyAdapter mAdapter;
	    private ListView listView; 
	    private UserInfo userInfo=UserInfo.sharedUserInfo();
	    private MyPackageUtil util=new MyPackageUtil();
	    /**
	     * Built once per fragment and only ever appended to, so each loaded page adds to the rows
	     * already shown.
	     */
	    private List<WalletExpencesBean> walletItemList=new ArrayList<WalletExpencesBean>();
	    private int page=1;
		OnLoading refresh;
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
	        view = inflater.inflate(R.layout.fragment_income_list, container, false);
			refresh=((OnLoading)view.findViewById(R.id.refresh_view));
	        listView = (ListView)view.findViewById(R.id.wallet_incomeLv);
			// Runs before the adapter exists; the first successful response creates it in
			// initViews.
			loadData();
			refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-down only hides its spinner; no data is fetched again.
					refresh.setRefreshing(false);
				}
			});
	        return view;
	    }
	    private void initViews() {
	    	mAdapter=new MyAdapter();
	    	listView.setAdapter(mAdapter);
	    }
	    private void onloadData()
		{
			// The pull-up listener is installed only if the first page returned at least 9 rows.
			// With fewer, pull-up never loads more.
			if (walletItemList.size()>=9) {
				refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
					@Override
					public void onLoad() {
						//上拉加载
						refresh.postDelayed(new Runnable() {

							@Override
							public void run() {
								// 更新数据
								page++;
								// After 1.5 s the next page is requested. setLoading(false) runs
								// straight after the request starts, not when its response
								// arrives.
								loadData();

								// 更新完后调用该方法结束刷新
								refresh.setLoading(false);
							}
						}, 1500);
					}
				});
			}
		}
	      private void loadData() {
	    		HttpUtils http=new HttpUtils();
	    		http.configTimeout(5000);
	    		http.configRequestThreadPoolSize(10);
	    		http.configCurrentHttpCacheExpiry(0);
	    		http.configResponseTextCharset("UTF-8");
	    		http.send(HttpRequest.HttpMethod.GET,
	    				"https://api.example/index.php/port/wealth/paidRecord", makeParams(),new RequestCallBack<String>() {
	    					
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// Rolls page back so the next pull-up asks for the same page
								// again.
								page--;
								ToastUtil.shortToast(getActivity(),arg1);		
							}

							@Override
		    				public void onSuccess(ResponseInfo<String> responseInfo) {
		    					try {
		    						JSONObject jsonObject=new JSONObject(responseInfo.result);
	    							Gson json=new Gson();
		    						// Any code other than 200 is a refusal: page is rolled back
		    						// and the server's message is shown.
		    						if (jsonObject.getInt("code")!=200) {
		    							page--;
		    							ToastUtil.shortToast(getActivity(), jsonObject.getString("message"));
									}else {
										JSONArray jsonArray=jsonObject.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); i++) {
											WalletExpencesBean vlt=json.fromJson(jsonArray.getString(i), WalletExpencesBean.class);
											walletItemList.add(vlt);
										}
										// A page of 2 or more means page 1 already succeeded and
										// created the adapter, so only a redraw is needed. Page 1
										// instead creates the adapter and may install the pull-up
										// listener.
										if (page>=2) {
											mAdapter.notifyDataSetChanged();
										}else {
											initViews();	
											onloadData();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
		    				}
	    				});
	    	}
	      private RequestParams makeParams() {
				RequestParams params=new RequestParams();
				params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
				params.addQueryStringParameter("page", page+"");
				// Asks for 10 rows per page.
				params.addQueryStringParameter("count", "10");
		    	return params;
			}
	      class MyAdapter extends BaseAdapter{

				@Override
				public int getCount() {
					return walletItemList.size();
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
					Holder holder;
					if (convertView!=null) {
						holder=(Holder) convertView.getTag();
					}else {
						convertView=View.inflate(getActivity(), R.layout.item_wallet_list, null);
						holder=new Holder();
						holder.tv_name=((TextView)convertView.findViewById(R.id.wallet_list_title));
						holder.tv_cost=((TextView)convertView.findViewById(R.id.wallet_list_cost));
						holder.tv_time=((TextView)convertView.findViewById(R.id.wallet_list_time));
						convertView.setTag(holder);
					}
					WalletExpencesBean vlt= walletItemList.get(position);
					// The dir value "match" is shown as a fixed label; any other value is shown as
					// it arrives.
					if (vlt.getDir().equals("match")) {
						holder.tv_name.setText("比赛");
					}else{
						holder.tv_name.setText(vlt.getDir());
					}
					holder.tv_cost.setText(vlt.getTitle());
					// The raw addtime is passed through util.exchangTimeData before it is
					// displayed.
					holder.tv_time.setText(util.exchangTimeData(vlt.getAddtime()));
					return convertView;
				}
				class Holder{
					TextView tv_name;
					TextView tv_cost;
					TextView tv_time;
				}
			}
}
