/*
 * Shows a grid of VIP users, fetched 50 at a time from a ranking endpoint, with pull-to-refresh
 * and load-more. onCreateView wires the PullToRefreshLayout and starts loading page 1. The refresh
 * callbacks reset the page counter and clear the shared list, and the load-more callbacks advance
 * it. The loadData callback appends parsed users to vipItemList, then either attaches a fresh
 * adapter (first page) or notifies the existing one. Tapping a cell opens that user's personal
 * page with the user's id.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.Activity.PersonPageActivity;
import com.bellevex.juniorstrong.Activity.SearchUserActivity;
import com.bellevex.juniorstrong.MyViews.PullToRefreshLayout;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.StandardISLBean;
import com.bellevex.juniorstrong.bean.VIPUserInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentTemperature extends Fragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener,
        PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private View view;
    /**
     * Backing list for the grid, shared by the adapter, the item click handler and the load
     * callback; rows are only appended by loadData and only removed by the refresh handlers.
     */
    private List<VIPUserInfoBean> vipItemList = new ArrayList<VIPUserInfoBean>();
    private Intent intent;
    private GridView gridView;
    /**
     * Created up front so the refresh handlers can notify it before the first response arrives;
     * initViews replaces it with a new instance whenever page 1 loads.
     */
    private MyAdapter mAdapter = new MyAdapter();
    /**
     * One-based page number sent as the page query parameter. It is raised before a load-more
     * request and lowered again when that request fails or returns a non-200 code, so the next
     * attempt asks for the same page.
     */
    private int page = 1;
    private LinearLayout mBack;
    PullToRefreshLayout refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle state) {
        view = inflater.inflate(R.layout.fragment_temperature, container,
                false);
        refresh = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refresh.setOnRefreshListener(this);
        gridView = (GridView) view.findViewById(R.id.gv_fragmenttemp_allband);
        // The first request runs with page 1; the grid gets its adapter only once this request
        // succeeds.
        loadData();
        return view;
    }

    /**
     * Called only after a page-1 response, so each refresh binds a new adapter to the grid over
     * the already refilled list.
     */
    private void initViews() {
        mAdapter = new MyAdapter();
        gridView.setAdapter(mAdapter);
        gridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        gridView.setOnItemClickListener(this);
        gridView.setSelector(R.drawable.layout_selecter);
    }

    private void initDatas() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes vipItemList directly, which matches the grid because getView reads the
        // same list in the same order.
        intent = new Intent();
        // The value of the first extra is reused as the key of the second, which carries the
        // clicked user's id.
        intent.putExtra("personalhomepage", "otherwaytocenter");
        intent.putExtra("otherwaytocenter", vipItemList.get(position).getId());
        intent.setClass(getActivity(), PersonPageActivity.class);
        startActivity(intent);

    }


    @Override
    public void onLoad() {
        // Paging step for RefreshLayout's load listener, identical to onLoadMore.
        page++;
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Clearing and notifying before the request keeps the grid from showing stale rows; for
        // example, after pages 1 and 2 (100 users) the grid drops to 0 cells and then refills with
        // the first 50.
        vipItemList.removeAll(vipItemList);
        mAdapter.notifyDataSetChanged();
        loadData();
    }


    private void loadData() {
        // A new client is built per call, with a 5 second timeout and UTF-8 decoding of the
        // response body.
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET, "https://app.example/index.php/port/rank/all_vip_user",
                makeParams(), new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // Rolls back the page advance, so a failed request for page 3 leaves page
                        // at 2 for the next load-more.
                        page--;
                        // Both indicators are closed whichever gesture started the request; a
                        // transport failure passes 1, while every server reply below passes 0.
                        refresh.refreshFinish(1);
                        refresh.loadmoreFinish(1);
                        ToastUtil.shortToast(getActivity(), message);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson json = new Gson();
                        StandardISLBean registerInfor = json.fromJson(responseInfo.result, StandardISLBean.class);
                        // Any code other than 200 counts as an error: the page is rolled back and
                        // the server's message is shown.
                        if (registerInfor.getCode() != 200) {
                            page--;
                            refresh.refreshFinish(0);
                            refresh.loadmoreFinish(0);
                            ToastUtil.shortToast(getActivity(),
                                    registerInfor.getMessage()
                            );
                        } else {
                            List<Map<String, String>> vipList = registerInfor.getData();
                            vipList.get(0);
                            for (int i = 0; i < vipList.size(); i++) {
                                // Each entry is a string map whose id, city, name, zanhits, qianm
                                // and logo values go, in that order, into the bean constructor; a
                                // key absent from the map arrives as null.
                                vipItemList.add(new VIPUserInfoBean(vipList.get(i).get(
                                        "id"), vipList.get(i).get("city"),
                                        vipList.get(i).get("name"), vipList.get(i)
                                        .get("zanhits"), vipList.get(i).get("qianm"),
                                        vipList.get(i).get("logo")));
                            }
                            refresh.refreshFinish(0);
                            refresh.loadmoreFinish(0);
                            // Page 1 means the list was just cleared, so a new adapter is
                            // attached; later pages only need a notify, e.g. page 2 adds 50 cells
                            // after the first 50.
                            if (page >= 2) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                initViews();
                            }
                        }
                    }
                });

    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // page is read at request time, so callers must update it before calling loadData.
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("count", "50");
        return params;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Same reset as onRefresh(), here for the PullToRefreshLayout gesture.
        page = 1;
        vipItemList.removeAll(vipItemList);
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page++;
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the user search screen; the search button id is the only one handled.
            case R.id.iv_navigation_searchbtn:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchUserActivity.class);
                startActivity(intent);
                break;

        }

    }


    /**
     * Renders each VIP user as a cell with name, zanhits count and logo. getItem and getItemId
     * return fixed values, so callers must index vipItemList themselves, as onItemClick does.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return vipItemList.size();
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
            // Recycled cells carry their Holder as a tag, so findViewById runs only when a cell is
            // first inflated.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(getActivity(),
                        R.layout.item_bang_tag, null);
                holder = new Holder();
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_userinfo_username);
                holder.tv_temp = (TextView) convertView
                        .findViewById(R.id.tv_userinfo_temperature);
                holder.iv_logo = (ImageView) convertView
                        .findViewById(R.id.iv_userinfo_logo);
                convertView.setTag(holder);

            }
            VIPUserInfoBean vlt = vipItemList.get(position);
            holder.tv_name.setText(vlt.getName());
            holder.tv_temp.setText(vlt.getZanhits());
            // A logo equal to one fixed default address is replaced by a null URI, so the loader
            // applies showPicOptionsPersonHead's empty-URI handling instead of fetching it; any
            // other value is loaded as given.
            if (!vlt.getLogo().equals("http://app.example/attachment/logo")) {
                ImageLoader.getInstance().displayImage(
                        vlt.getLogo(),
                        holder.iv_logo,
                        ImageLoaderUtils.showPicOptionsPersonHead
                );
            } else {
                ImageLoader.getInstance().displayImage(
                        null,
                        holder.iv_logo,
                        ImageLoaderUtils.showPicOptionsPersonHead);
            }
            return convertView;
        }

        class Holder {
            TextView tv_name;
            TextView tv_context;
            TextView tv_temp;
            ImageView iv_logo;
        }
    }
}
