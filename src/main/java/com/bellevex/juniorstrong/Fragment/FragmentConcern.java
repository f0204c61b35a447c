/*
 * Shows a paged list of users for a person page, each row with a follow toggle, and opens a user's
 * page when a row is tapped. A caller first hands in the list through getFriendList, which
 * inflates the layout if needed and binds a fresh adapter over that list; onCreateView then wires
 * the refresh layout's pull-down and pull-up callbacks. Pull-down resets page to 1 and swaps in an
 * empty list, pull-up advances page, and loadData appends each parsed row to friendList. A follow
 * tap records its row in ps, posts a swap request, and flips that row's following flag when the
 * reply carries code 200.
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
import com.bellevex.juniorstrong.bean.PersonalPageFriendBean;
import com.bellevex.juniorstrong.bean.StandardISLBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentConcern extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {
    ListView mConcernLv;
    MyAdapter adapter;
    List<Map<String,Object>> mData;
    List<PersonalPageFriendBean> friendList;
    View view;
    /**
     * Empty means no other user was given. makeParams then sends the login token instead of a uid.
     */
    private String uid="";
    /**
     * Next page to request. It is raised before a pull-up load and lowered again on failure or
     * code 204, so the same page is retried next time.
     */
    private int page=1;
    /**
     * Only assigned in onCreateView, but loadData's callbacks use it, so loads must not start
     * before the view exists.
     */
    private RefreshLayout refresh;
    HttpUtils http=new HttpUtils();
    private UserInfo userInfo=UserInfo.sharedUserInfo();
    private PersonalPageFriendBean ppfb;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getFriendList may already have run init, which inflated the layout and set up its list.
        if(view ==null){
            view = inflater.inflate(R.layout.fragment_concern,null);
        }

        refresh= (RefreshLayout) view.findViewById(R.id.rl_fragmentfriend_load);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadListener(this);
        return view;
    }

    /**
     * Each call builds a new adapter over the current friendList. getCount reads friendList, so
     * this must not run before a list has been set.
     */
    public void init(Context context) {
        if(view ==null){
            view=LayoutInflater.from(context).inflate(R.layout.fragment_concern,null);
        }
        mConcernLv = (ListView)view.findViewById(R.id.lv_personpage_concern);
        adapter = new MyAdapter(context);
        mConcernLv.setAdapter(adapter);
        mConcernLv.setOnItemClickListener(this);
    }

    /**
     * Keeps the caller's list object, not a copy, so later appends also show up in the caller's
     * list. A null uid keeps the previous uid. An empty list is bound too, so a later refresh fills it.
     */
    public void getFriendList(List<PersonalPageFriendBean> friendList,String uid,Context context){
        this.friendList=friendList;
        if (uid!=null){
            this.uid=uid;
        }
        init(context);
    }

    /**
     * Row of the most recent follow tap. uploadMethod copies it when it sends, so each response
     * toggles the row that was tapped for it.
     */
    private int ps;
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder=new ViewHolder();
                // Rows are inflated from the activity rather than mInflater.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_personpage_concern, null);

                holder.mHead = (ImageView)convertView.findViewById(R.id.iv_personpage_head);
                holder.mUserName = (TextView)convertView.findViewById(R.id.tv_personpage_username);
                holder.mTemperature = (TextView)convertView.findViewById(R.id.tv_personpage_temperature);
                holder.mConcern = (ImageView)convertView.findViewById(R.id.iv_personpage_concern);
                convertView.setTag(holder);

            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Final so the click listener below acts on this row's user even after the view is
            // recycled for another position.
            final PersonalPageFriendBean ppfd=friendList.get(position);
            holder.mUserName.setText(ppfd.getName());
            holder.mTemperature.setText(ppfd.getZanhits());
            ImageLoader.getInstance().displayImage(ppfd.getLogo(),holder.mHead, ImageLoaderUtils.showPicOptionsPersonHead);
            int concern;
            // Only the value "1" shows the followed icon; any other value shows the follow icon.
            if (ppfd.getFollowing().equals("1")){
                concern=R.drawable.person_pager_concerned;
            }else {
                concern=R.drawable.person_pager_concern;
            }
            holder.mConcern.setImageResource(concern);
            holder.mConcern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo.isLogin()){
                        // Recorded before the request so the response toggles this position.
                        ps=position;
                        concern(ppfd.getUid(),"https://api.example/index.php/port/friends/swap");
                    }else {
                        ToastUtil.shortToast(getActivity(),"请先登录");
                        Intent intent=new Intent();
                        intent.setClass(getActivity(),ActivityLogin.class);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        public final class ViewHolder{
            public ImageView mHead;
            public TextView mUserName;
            public TextView mTemperature;
            public ImageView mConcern;
        }
    }

    private void concern(String uid,String path){
        RequestParams params=new RequestParams();
        // The token goes out as the MD5 of the stored token joined with a fixed suffix, the same
        // form makeParams uses.
        params.addBodyParameter("token",MD5Utils.getMD5(userInfo.getToken()+"YOUR_TOKEN_SALT"));
        LogTools.i("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",uid);
        params.addBodyParameter("id",uid);
        uploadMethod(params,path);
    }

    public void uploadMethod(RequestParams params, String uploadHost) {
        final int ps = this.ps;
        // The shared http instance is reconfigured on every call. A cache expiry of 0 keeps a
        // repeated tap from being answered from cache.
        http.configTimeout(20000);
        http.configResponseTextCharset("UTF-8");
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogTools.i("=====", responseInfo.result);
                Gson json = new Gson();
                // Only the code and message are read, so the response is parsed as LoginBean.
                LoginBean bean = json.fromJson(responseInfo.result, LoginBean.class);
                ToastUtil.shortToast(getActivity(),bean.getMessage());
                LogTools.i("\ufffd\ufffd\u05e2",bean.getMessage());
                if (bean.getCode()==200){
                    // Toggles the local flag instead of reloading: "1" becomes "0", and any other
                    // value becomes "1".
                    if (friendList.get(ps).getFollowing().equals("1")){
                        friendList.get(ps).setFollowing("0");
                    }else {
                        friendList.get(ps).setFollowing("1");
                    }
                }
                // Runs for every code, so a refused request still redraws the list unchanged.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogTools.i("+++", msg);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadData() {
        // Uses its own HttpUtils with an 8-second timeout, separate from the instance used for
        // follow requests.
        HttpUtils http = new HttpUtils();
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET,
                "https://api.example/index.php/port/user/friends",makeParams(), new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        refresh.setLoading(false);
                        refresh.setRefreshing(false);
                        page--;
                        ToastUtil.shortToast(getActivity(),arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson json = new Gson();
                        StandardISLBean sdb = json.fromJson(responseInfo.result, StandardISLBean.class);
                        // Code 204 ends paging. For example, if page 3 returns 204, page drops
                        // back to 2 and the next pull-up asks for page 3 again.
                        if (sdb.getCode()==204){
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            page--;
                            ToastUtil.shortToast(getActivity(),sdb.getMessage());
                        }else {
                            // Rows are appended, never replaced. Only onRefresh clears the list
                            // before page 1 is fetched again.
                            for (int i = 0; i < sdb.getData().size(); i++) {
                                ppfb = new PersonalPageFriendBean();
                                Map2BeanUtil.map2Bean(sdb.getData().get(i), ppfb);
                                friendList.add(ppfb);
                            }
                            adapter.notifyDataSetChanged();
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                        }
                    }
                });
    }
    private RequestParams makeParams() {
        RequestParams params=new RequestParams();
        // A non-empty uid asks for that user's list; otherwise the hashed token identifies the
        // logged-in user.
        if (!uid.isEmpty()){
            params.addQueryStringParameter("uid",uid);
        }else {
            params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+ "YOUR_TOKEN_SALT"));
        }
        params.addQueryStringParameter("page",""+page);
        return params;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent();
        // PersonPageActivity gets a mode under "personalhomepage" and the target uid under the key
        // named by that mode's value.
        intent.putExtra("personalhomepage","otherwaytocenter");
        intent.putExtra("otherwaytocenter",friendList.get(position).getUid());
        intent.setClass(getActivity(),PersonPageActivity.class);
        LogTools.e("wrong","sending+"+friendList.get(position).getUid());
        startActivity(intent);
    }

    @Override
    public void onLoad() {
        // Fewer than 10 rows counts as nothing more to load, so the spinner stops without a
        // request. With 10 or more rows, page goes from 1 to 2 before loadData runs.
        if (friendList.size() < 10) {
            refresh.setLoading(false);
        } else {
            page++;
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        // The person page's data has not arrived (e.g. it opened offline), so there is no list yet.
        if (friendList == null) {
            refresh.setRefreshing(false);
            return;
        }
        page = 1;
        // After this, appends go into a new list rather than the one passed to getFriendList. The
        // adapter reads the field, so notifying it shows the emptied list at once.
        friendList = new ArrayList<>();
        adapter.notifyDataSetChanged();
        loadData();
    }
}
