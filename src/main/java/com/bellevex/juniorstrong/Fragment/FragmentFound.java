/*
 * Shows a grid of shared videos fetched 48 per page and opens the display screen for a tapped
 * video. onCreateView starts the first request, then creates the empty list that replies fill. The
 * first successful page goes through a handler message to initViews, which attaches the grid
 * adapter; later pages only notify the adapter. Pull-to-refresh resets to page 1 and clears the
 * list; load-more advances page. Coming back from the video screen with result 11 also refreshes.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.Activity.VideoDiaplayActivity;
import com.bellevex.juniorstrong.MyViews.PullToRefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.GetTimeFormatText;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.VideoItemBean;
import com.bellevex.juniorstrong.bean.VideoItemShortBean;

import java.util.ArrayList;
import java.util.List;

public class FragmentFound extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {


	private View view;
	private GridView listView;
	private Intent intent;

	private PullToRefreshLayout refresh;
	List<VideoItemShortBean> visbList;
	private ArrayList<VideoItemShortBean> listItemlist;
	/**
	 * Request code for the video screen, matched in onActivityResult.
	 */
	private int VIDEO_DISPLAY_REQUEST = 10;
	/**
	 * Created up front so refreshMethod can notify it before any grid exists; initViews replaces
	 * it.
	 */
	private MyAdapter mAdapter = new MyAdapter();

	private int page = 1;

	/**
	 * Message 200 builds the grid; the list placed in obj is not read here, since initViews uses
	 * the field directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				initViews();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_found, container, false);

		refresh = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		refresh.setOnRefreshListener(this);

		loadData();
		initData();
		return view;
	}

	private void loadData() {
		HttpUtils http = new HttpUtils();

		http.configTimeout(5000);// 设置超时
		http.configRequestThreadPoolSize(10);
		http.configCurrentHttpCacheExpiry(0);
		http.configResponseTextCharset("UTF-8"); // 设置返回的内容的编码

		// The page number goes into the URL and each page asks for 48 items; no other parameters
		// are sent.
		http.send(HttpRequest.HttpMethod.GET,
				"https://www.app-server.example/index.php/port/task/user_show" + "?page=" + page + "&count=48", null,
				new RequestCallBack<String>() {

					// 请求失败
					@Override
					public void onFailure(HttpException e, String msg) {
						// Both spinners end in state 1 and the page increment from onLoadMore is
						// undone.
						refresh.refreshFinish(1);
						refresh.loadmoreFinish(1);
						page--;
					}

					// 请求成功
					@Override
					public void onSuccess(
							ResponseInfo<String> msg) {
						Gson json = new Gson();
						VideoItemBean vibMap;
						try {
							vibMap = json.fromJson(msg.result,
									VideoItemBean.class);
						} catch (JsonParseException e) {
							vibMap = null;
						}
						// 空的或不是JSON的回答按请求失败处理
						if (vibMap == null) {
							// Parse errors and a null result both go to onFailure, so the spinners
							// still stop.
							onFailure(null, msg.result);
							return;
						}
						// Code 204 is treated as no more items: the server message is shown and
						// the page goes back by one.
						if (vibMap.getCode() == 204) {
							ToastUtil.shortToast(getActivity(), vibMap.getMessage());
							page--;
							refresh.loadmoreFinish(0);
						} else {
							visbList = vibMap.getData();
							for (int i = 0; i < visbList.size(); i++) {
								// Copies title, description, time, task id and picture of each
								// item into a short bean appended after the earlier pages.
								listItemlist.add(new VideoItemShortBean(
										visbList.get(i).getTitle(),
										visbList.get(i).getDescribe(), visbList
												.get(i).getTime(), visbList
												.get(i).getUser_taskid(),
										visbList.get(i).getPic()));
							}
							refresh.refreshFinish(0);
							refresh.loadmoreFinish(0);
							LogTools.e("mmsg", msg.result);
							// Pages after the first only refresh the existing adapter; page 1 goes
							// through the handler, so each refresh re-runs initViews and sets a
							// new adapter.
							if (page >= 2) {
								mAdapter.notifyDataSetChanged();
							} else {
								Message message = new Message();
								message.what = 200;
								message.obj = listItemlist;
								handler.sendMessage(message);
							}
						}

					}
				});
	}

	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		return params;

	}

	/**
	 * Looks up the grid in the inflated view, attaches a fresh adapter and routes taps to
	 * onItemClick.
	 */
	private void initViews() {

		listView = (GridView) view.findViewById(R.id.lv_found_hot);

		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		listItemlist = new ArrayList<VideoItemShortBean>();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		refreshMethod();
	}

	private void refreshMethod() {
		page = 1;
		// Clears the list in place before page 1 is fetched, so the grid empties at once.
		listItemlist.removeAll(listItemlist);
		mAdapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Fewer than 10 items counts as no further page: with 30 items page 2 is requested, with 6
		// the footer just stops.
		if (listItemlist.size() < 10) {
			refresh.loadmoreFinish(0);
		} else {
			page++;
			loadData();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent();
		// Passes the tapped video's task id; position indexes listItemlist directly.
		intent.putExtra("taskid", listItemlist.get(position).getUser_taskid());
		intent.setClass(getActivity(), VideoDiaplayActivity.class);
		startActivityForResult(intent, VIDEO_DISPLAY_REQUEST);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 11 from the video screen reloads the grid from page 1.
		if (requestCode == VIDEO_DISPLAY_REQUEST
				&& resultCode == 11) {
			refreshMethod();
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItemlist.size();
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
			// A recycled view brings its Holder in the tag; a new view is inflated and tagged
			// once.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = View
						.inflate(getActivity(),
								R.layout.item_videocard_withid_found, null);
				holder = new Holder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_videoitem_name);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_videoitem_uptime);
				holder.tv_context = (TextView) convertView
						.findViewById(R.id.tv_videoitem_signature);
				holder.iv_logo = (ImageView) convertView
						.findViewById(R.id.iv_videoitem_logo);
				// 作为tag和这个convertView进行绑定
				convertView.setTag(holder);
			}
			// The row's picture, title, formatted time and description are set on every bind,
			// since recycled views keep stale content.
			VideoItemShortBean lt = listItemlist.get(position);
			ImageLoader.getInstance().displayImage(lt.getPic(), holder.iv_logo,
					ImageLoaderUtils.showPicOptionsVideoImg);
			holder.tv_name.setText(lt.getTitle());
			holder.tv_date.setText(GetTimeFormatText.getTimeFormatText(lt
					.getTime()));
			holder.tv_context.setText(lt.getDescribe());
			return convertView;
		}

		class Holder {
			TextView tv_name, tv_date, tv_context;
			ImageView iv_logo;
		}

}}
