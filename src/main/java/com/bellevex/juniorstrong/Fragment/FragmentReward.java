/*
 * Shows a user's honors (reward badges) in a RefreshLayout-wrapped ListView, with pull-to-refresh
 * and load-more paging. The host hands over the list and uid through getRewardList, possibly
 * before onCreateView. init inflates the layout if needed and binds the adapter to that same list
 * object. onRefresh resets page to 1, empties the list and calls loadData; onLoad advances page
 * first. loadData sends page and the uid/token pair from makeParams, appends results on code 200,
 * and steps page back on failure or codes 204/205. view, RewardList, page and uid are shared by
 * these paths.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.MyViews.AdvertisementDialog;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.PersonalPageRewardBean;
import com.bellevex.juniorstrong.bean.PersonalPageRewardList;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.List;

public class FragmentReward extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    //布局layout
    private RefreshLayout refresh;
    //Listview
    ListView mRewardLv;
    //个人主页实体
    List<PersonalPageRewardList> RewardList;
    //适配器
    MyAdapter adapter;
    View view;
    private PersonalPageRewardList pprb;
    //当前页数
    private int page = 1;
    /**
     * ps is not read or written anywhere in this class.
     */
    private int ps;

    /**
     * An empty uid selects the token-only branch of makeParams; getRewardList replaces it only
     * with a non-null uid.
     */
    private String uid = "";

    HttpUtils http = new HttpUtils();

    //登录用户信息
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getRewardList 可能先于此处调用，那时 init 已加载布局并设好列表，沿用它
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_reward, null);
        }
        mRewardLv = (ListView) view.findViewById(R.id.lv_personpage_reward);
        refresh = (RefreshLayout) view.findViewById(R.id.rl_fragmentreward_load);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadListener(this);
        return view;
    }


    //获取数据
    public void getRewardList(List<PersonalPageRewardList> RewardList, String uid, Context context) {
        // The list is kept by reference, so the refresh clear and load-more appends act on the
        // caller's list too.
        this.RewardList = RewardList;
        if (uid != null) {
            this.uid = uid;
        }
        init(context);

    }

    //数据绑定
    private void init(final Context context) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_reward, null);
        }
        mRewardLv = (ListView) view.findViewById(R.id.lv_personpage_reward);

            // Each init call builds a new adapter from the given context and replaces the
            // ListView's previous one.
            adapter = new MyAdapter(context);
            mRewardLv.setAdapter(adapter);
            mRewardLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //展示奖章的图片
                    AdvertisementDialog adver = new AdvertisementDialog(context,
                            (int) (MainActivity.displayWidth * 0.8),
                            RewardList.get(position).getHonor_pic());
                    adver.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
                    adver.show();
                }
            });
    }

    //加数据
    public void loadData() {
        //创建网络对象
        HttpUtils http = new HttpUtils();
        // Timeout is 8000 ms and the response text is decoded as UTF-8.
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/honor/honor_list",
                makeParams(), new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        refresh.setLoading(false);
                        refresh.setRefreshing(false);
                        // This undoes the increment from onLoad; after a failed refresh page goes
                        // from 1 to 0, and the next onLoad raises it back to 1.
                        page--;
                        ToastUtil.shortToast(getActivity(), arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Gson json = new Gson();
                        PersonalPageRewardBean reward = json.fromJson(arg0.result, PersonalPageRewardBean.class);
                        // Codes 204 and 205 are handled the same way: stop both indicators, roll
                        // page back and toast the server's message.
                        if (reward.getCode() == 204) {
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            page--;
                            ToastUtil.shortToast(getActivity(), reward.getMessage());
                        } else if (reward.getCode() == 205) {
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            page--;
                            ToastUtil.shortToast(getActivity(), reward.getMessage());
                        } else {
                            // Any other code still stops the indicators and notifies the adapter,
                            // but only 200 appends data, and page is not rolled back.
                            if (reward.getCode() == 200)
                                for (int i = 0; i < reward.getData().size(); i++) {
                                    RewardList.add(reward.getData().get(i));
                                }

                            refresh.setLoading(false);
                            refresh.setRefreshing(false);

                            adapter.notifyDataSetChanged();

                        }
                    }

                });

    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // Uid set and logged in sends both uid and token. Empty uid sends only the token. Uid set
        // but not logged in sends only uid.
        if (!uid.isEmpty() && userInfo.isLogin()) {
            params.addQueryStringParameter("uid", uid);
            // The token sent is the MD5 of the stored token followed by a fixed suffix, computed
            // again on every request.
            params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        } else if (uid.isEmpty()) {
            params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        } else {
            params.addQueryStringParameter("uid", uid);
        }
        // page is sent as a decimal string, so page 3 becomes "3".
        params.addQueryStringParameter("page", page + "");
        return params;
    }

    //加载更多
    @Override
    public void onLoad() {
        // Fewer than 10 loaded items is taken to mean there is no further page, so only the
        // loading indicator is cleared and no request is sent.
        if (RewardList.size() < 10) {
            // 刷新状态
            refresh.setLoading(false);
        } else {
            page++;
            loadData();

        }
    }

    //刷新数据
    @Override
    public void onRefresh() {
        // 个人主页的数据还没到（如打开时断网），还没有列表可刷新
        if (RewardList == null) {
            // The spinner must be stopped here, since no request will follow to stop it.
            refresh.setRefreshing(false);
            return;
        }
        page = 1;
        if (RewardList.size() > 0) {
            // removeAll with the list itself as the argument empties it while keeping the same
            // list object that the adapter reads.
            RewardList.removeAll(RewardList);
            adapter.notifyDataSetChanged();
        }
        loadData();

    }

    public class MyAdapter extends BaseAdapter {
        //时间格式转换工具
        private MyPackageUtil util = new MyPackageUtil();

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return RewardList.size();
        }

        /**
         * getItem and getItemId return fixed values; the click listener reads RewardList by
         * position instead.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated with getActivity(), not the mInflater built from the init
                // context.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_personpage_reward, null);
                holder.mHead = (ImageView) convertView.findViewById(R.id.iv_personpage_reward);
                holder.mRewardName = (TextView) convertView.findViewById(R.id.tv_personpage_rewardname);
                holder.mRewardTime = (TextView) convertView.findViewById(R.id.tv_personpage_rewardtime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PersonalPageRewardList pprewardl = RewardList.get(position);

            // The badge image is loaded with ImageLoader's default options, unlike the race list,
            // which passes display options.
            ImageLoader.getInstance().displayImage(pprewardl.getHonor_pic(), holder.mHead);
            holder.mRewardName.setText(pprewardl.getHonor_name());
            holder.mRewardTime.setText(util.exchangTimeData(pprewardl.getHonor_time()));
            return convertView;
        }

        public final class ViewHolder {
            public ImageView mHead;
            public TextView mRewardName, mRewardTime;
        }
    }
}
