/*
 * Fetches the user's wallet income records from the server page by page and shows them in a list.
 * onCreateView finds the views and requests the first page. The success callback parses each
 * record with Gson into the shared walletItemList. On the first page it then creates the adapter
 * and, if enough records came back, registers a load-more listener that requests later pages. The
 * page field is shared by makeParams and the callbacks, and it is rolled back whenever a request
 * fails or returns a non-200 code.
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
import com.bellevex.juniorstrong.bean.WalletIncomeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentIncomeList extends Fragment {

    private View view;

    /**
     * Supplies the token that makeParams hashes into each request.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private MyPackageUtil util = new MyPackageUtil();

    private MyAdapter mAdapter;
    /**
     * Accumulates records from every page loaded so far, in arrival order; the adapter reads this
     * list directly.
     */
    private List<WalletIncomeBean> walletItemList = new ArrayList<WalletIncomeBean>();

    /**
     * One-based page number sent with each request; it is bumped before each load-more request and
     * decremented on failure.
     */
    private int page = 1;

    private ListView listView;

    OnLoading refresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_income_list, container, false);

        refresh = (OnLoading)view.findViewById(R.id.refresh_view);
        listView = (ListView)view.findViewById(R.id.wallet_incomeLv);

        loadData();

        // Pull-to-refresh only hides the spinner; it does not reload or clear the list.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(false);
            }
        });

        return view;
    }

    // Paging is only enabled when the first page came back (nearly) full
    private void onloadData(){
        // The request asks for 10 per page, so a first page of 9 or more suggests more exist; a
        // first page of 4 records never enables load-more. This runs only after page 1, so the
        // listener is set once.
        if (walletItemList.size()>=9){
            refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
                @Override
                public void onLoad() {
                    // After 1500 ms it bumps page and sends the request; the loading indicator is
                    // cleared as soon as the request is sent, before any response arrives.
                    refresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadData();
                            refresh.setLoading(false);
                        }
                    },1500);
                }
            });
        }
    }

    /**
     * Must run before any notifyDataSetChanged call, because mAdapter stays null until the first
     * page succeeds.
     */
    private void initViews(){
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);

    }

    private void loadData(){

        HttpUtils http = new HttpUtils();
        // Five-second timeout; a cache expiry of 0 makes every page come from the server rather
        // than the cache.
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET,"https://www.app-server.example/index.php/port/wealth/incomeRecord",makeParams(),new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Rolls page back so the next load-more asks for the same page again. For example,
                // 2 becomes 3, the request fails, and page returns to 2.
                page--;
                ToastUtil.shortToast(getActivity(), s);
            }

            @Override

            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Gson json = new Gson();
                    // Any server code other than 200 is handled like a network failure, showing
                    // the server's message.
                    if (jsonObject.getInt("code") != 200){
                        page--;
                        ToastUtil.shortToast(getActivity(), jsonObject.getString("message"));
                    }else{
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++){
                            // Each array element is taken as a JSON string and parsed by Gson into
                            // a bean.
                            WalletIncomeBean bean = json.fromJson(jsonArray.getString(i),WalletIncomeBean.class);
                            walletItemList.add(bean);
                        }
                        // From page 2 on, the adapter already exists, so only a redraw is needed.
                        if (page >= 2){
                            mAdapter.notifyDataSetChanged();
                        }else{
                            initViews();
                            onloadData();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; page is not rolled back here.
                    e.printStackTrace();
                }
            }
        });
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
            // A recycled row already carries its Holder as a tag, so its TextViews need no new
            // lookup.
            if (convertView != null){
                holder = (Holder) convertView.getTag();
            }else{
                convertView = View.inflate(getActivity(), R.layout.item_wallet_list, null);
                holder = new Holder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.wallet_list_title);
                holder.tv_cost = (TextView)convertView.findViewById(R.id.wallet_list_cost);
                holder.tv_time = (TextView)convertView.findViewById(R.id.wallet_list_time);
                convertView.setTag(holder);
            }
            WalletIncomeBean vlt = walletItemList.get(position);
            // Only these two dir values set the name and cost text; for the second, a title of
            // "wealth" is replaced by the dir value itself.
            if (vlt.getDir().equals("gift")){
                holder.tv_name.setText("领取礼物");
                holder.tv_cost.setText("+"+vlt.getNums()+"  童乐币");
            }else if (vlt.getDir().equals("红包")){
                if (vlt.getTitle().equals("wealth")){
                    holder.tv_name.setText(vlt.getDir());
                }else{
                    holder.tv_name.setText(vlt.getTitle());
                }
                holder.tv_cost.setText("+"+vlt.getNums()+"  元");
            }
            // The raw addtime value is converted to display text by the shared util.
            holder.tv_time.setText(util.exchangTimeData(vlt.getAddtime()));
            return convertView;
        }

        class Holder{
            TextView tv_name,tv_cost,tv_time;
        }
    }

    /**
     * Reads page at call time, so the value sent is whatever loadData's caller last set.
     */
    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        // The token is sent as the MD5 of the stored token followed by a fixed suffix.
        params.addQueryStringParameter("token",MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
        params.addQueryStringParameter("page",page+"");
        // Page size of 10, which sets the 9-record threshold for enabling load-more.
        params.addQueryStringParameter("count","10");
        return params;
    }
}
