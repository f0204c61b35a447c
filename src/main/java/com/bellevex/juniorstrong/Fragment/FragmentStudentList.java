/*
 * Shows a paged list of one institution's members, using the activity's "school" extra as
 * institution_id, inside a host screen's scroll view. loadData sends the current page with
 * count=10, appends the parsed rows to vipItemList, and on the first page builds the adapter. If
 * that first page came back full, scrolling to the end later fetches the next page after a delay.
 * The shared page counter is raised before each further request and lowered again whenever a
 * request fails or returns no rows, so the next attempt asks for the same page. Tapping a row
 * opens that member's personal page.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.bellevex.juniorstrong.MyViews.OnLoading;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.StandardISLBean;
import com.bellevex.juniorstrong.bean.VIPUserInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生列表Fragment
 */
public class FragmentStudentList extends Fragment implements AdapterView.OnItemClickListener {
    private View view;
    private OnLoading refresh;
    private ListView listView;
    private ScrollView scrollView;
    private List<VIPUserInfoBean> vipItemList = new ArrayList<>();
    private MyAdapter mAdapter;
    private String schoolId;
    /**
     * Page size sent with every request, and also the threshold onloadData uses: a first page
     * shorter than this means there is nothing more to load.
     */
    private int count = 10;
    /**
     * One-based page number that makeParams reads when the request is built, so it must be changed
     * before loadData is called.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_income_list, container, false);

        refresh = (OnLoading) view.findViewById(R.id.refresh_view);
        listView = (ListView) view.findViewById(R.id.wallet_incomeLv);
        listView.setOnItemClickListener(this);
        schoolId = getActivity().getIntent().getStringExtra("school");
        scrollView = (ScrollView) getActivity().findViewById(R.id.scrollView_campus);

        // Stops the outer ScrollView from intercepting this gesture so vertical drags scroll the
        // list rather than the page; returning false leaves the event to the ListView's own
        // handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Pull-to-refresh only stops the spinner; it neither clears nor reloads the list.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(false);
            }
        });
        loadData();
        return view;
    }

    /**
     * Registers the load-more listener only when the first page came back full. With 10 rows for
     * count 10 it is set; with 7 rows it never is, and scrolling to the end loads nothing.
     */
    private void onloadData() {
        if (vipItemList.size() >= count) {
            refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
                @Override
                public void onLoad() {
                    // After 1.5 s, advances page and starts the request; setLoading(false) runs as
                    // soon as the request is sent, not when its response arrives.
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

    /**
     * Builds and attaches the adapter over vipItemList; it runs only after page 1 has been
     * appended, so later pages just notify this adapter.
     */
    private void initViews() {
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("personalhomepage", "otherwaytocenter");
        // Row position indexes vipItemList directly, the same list that getCount and getView read.
        intent.putExtra("otherwaytocenter", vipItemList.get(position).getId());
        intent.setClass(getActivity(), PersonPageActivity.class);
        startActivity(intent);
    }

    private void loadData() {
        HttpUtils http = new HttpUtils();
        // A new client is made for each call, with a 5 s timeout and a cache expiry of 0, so each
        // page comes from the server.
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");

        http.send(HttpRequest.HttpMethod.GET, "https://www.app.example/index.php/port/rank/user_of_institution1", makeParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                // Undoes the increment made before a load-more request so the same page is retried
                // next time.
                page--;
                ToastUtil.shortToast(getActivity(),message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //GSON解析
                Gson json = new Gson();
                StandardISLBean registerInfor = json.fromJson(responseInfo.result, StandardISLBean.class);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Code 204 means the requested page is empty, so page is rolled back and a "no
                    // more students" toast is shown. Code 200 appends the rows. Any other code
                    // rolls back page and toasts the server's message.
                    if (jsonObject.getInt("code") == 204) {
                        page--;
                        ToastUtil.shortToast(getActivity(), "没有更多学生的信息了");
                    } else if (jsonObject.getInt("code") == 200 || jsonObject.getInt("code") == 204) {
                        List<Map<String, String>> vipList = registerInfor.getData();
                        for (int i = 0; i < vipList.size(); i++) {
                            vipItemList.add(new VIPUserInfoBean(vipList.get(i).get("id"), vipList.get(i).get("city"), vipList.get(i).get("name"),
                                    vipList.get(i).get("zanhits"), vipList.get(i).get("qianm"), vipList.get(i).get("logo")));
                        }
                        // Example: the first load at page 1 calls initViews and onloadData; after
                        // one load-more, page is 2 and only notifyDataSetChanged runs.
                        if (page >= 2) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            initViews();
                            onloadData();
                        }
                    } else {
                        page--;
                        ToastUtil.shortToast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("institution_id", schoolId);
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("count", count + "");
        return params;
    }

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
            // A recycled row carries its Holder as the tag, so the findViewById lookups run only
            // when a row is first inflated.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_userinfo_tag, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_userinfo_username);
                holder.tv_temp = (TextView) convertView.findViewById(R.id.tv_userinfo_temperature);
                holder.tv_context = (TextView) convertView.findViewById(R.id.tv_userinfo_signature);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_userinfo_logo);
                convertView.setTag(holder);
            }

            VIPUserInfoBean vlt = vipItemList.get(position);
            holder.tv_name.setText(vlt.getName());
            holder.tv_temp.setText(vlt.getZanhits());
            holder.tv_context.setText(vlt.getQianm());
            // The logo loads through the shared ImageLoader with the person-head display options
            // from ImageLoaderUtils.
            ImageLoader.getInstance().displayImage(vlt.getLogo(),holder.iv_logo, ImageLoaderUtils.showPicOptionsPersonHead);
            return convertView;
        }

        class Holder {
             TextView tv_name;
             TextView tv_temp;
             TextView tv_context;
             ImageView iv_logo;

        }
    }
}
