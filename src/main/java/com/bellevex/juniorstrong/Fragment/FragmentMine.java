/*
 * Builds the Mine tab: a header with the user's avatar and name, and rows that each open their own
 * screen. onCreateView tags each row with its target Activity class, taken from two parallel
 * arrays. onClick starts the class in the tag, sending the user to login first when signed out.
 * onResume rereads the shared UserInfo each time the tab returns. It then refreshes the header and
 * fetches the unread message count, which it passes to MainActivity.haveNewMessage.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.Activity.ActivityLogin;
import com.bellevex.juniorstrong.Activity.Fragment_Mine_Setting_Activity;
import com.bellevex.juniorstrong.Activity.GetFriendMsgActivity;
import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.Activity.MessageCenterActivity;
import com.bellevex.juniorstrong.Activity.MyCompanyActivity;
import com.bellevex.juniorstrong.Activity.MyInstitutionActivity;
import com.bellevex.juniorstrong.Activity.MyMatchActivity;
import com.bellevex.juniorstrong.Activity.MyOrderFormActivity;
import com.bellevex.juniorstrong.Activity.MyPackageActivity;
import com.bellevex.juniorstrong.Activity.MyRewardActivity;
import com.bellevex.juniorstrong.Activity.PersonPageActivity;
import com.bellevex.juniorstrong.Activity.WalletActivity;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.MessageBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.Map;

/**
 * 我自己
 */
public class FragmentMine extends Fragment implements View.OnClickListener {

    private View view;
    private ImageView ivLogo;
    private TextView tvName;
    private UserInfo userInfo;

    /**
     * rowIds and screens are parallel: the row at index i opens screens[i], so tv_mine_wallet at 8
     * opens WalletActivity. Both arrays must keep the same length and order.
     */
    private int[] rowIds = {R.id.ll_mine_page, R.id.tv_mine_message, R.id.tv_mine_match, R.id.tv_mine_order,
            R.id.tv_mine_package, R.id.tv_mine_reward, R.id.tv_mine_institution, R.id.tv_mine_company,
            R.id.tv_mine_wallet, R.id.tv_mine_friend, R.id.tv_mine_setting};
    private Class<?>[] screens = {PersonPageActivity.class, MessageCenterActivity.class, MyMatchActivity.class,
            MyOrderFormActivity.class, MyPackageActivity.class, MyRewardActivity.class,
            MyInstitutionActivity.class, MyCompanyActivity.class, WalletActivity.class, GetFriendMsgActivity.class,
            Fragment_Mine_Setting_Activity.class};

    public FragmentMine() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        ivLogo = (ImageView) view.findViewById(R.id.iv_mine_logo);
        tvName = (TextView) view.findViewById(R.id.tv_mine_name);
        // Storing the target class as the row's tag lets one onClick serve every row.
        for (int i = 0; i < rowIds.length; i++) {
            View row = view.findViewById(rowIds[i]);
            row.setTag(screens[i]);
            row.setOnClickListener(this);
        }
        return view;
    }

    // 登录、退出都在别的页面完成，回到这里时刷新
    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume; onClick uses this field, so it reflects the login state at the
        // last resume.
        userInfo = UserInfo.sharedUserInfo();
        if (userInfo.isLogin()) {
            // An empty nickname falls back to the account name.
            tvName.setText(TextUtils.isEmpty(userInfo.getNichen()) ? userInfo.getName() : userInfo.getNichen());
            ImageLoader.getInstance().displayImage(userInfo.getLogo(), ivLogo, ImageLoaderUtils.showPicOptionsPersonHead);
            loadNewMessage();
        } else {
            // When signed out, the header shows a placeholder name and head image, and the unread
            // count is set to 0 without a request.
            tvName.setText("点击登录");
            ivLogo.setImageResource(R.drawable.person_pager_head);
            ((MainActivity) getActivity()).haveNewMessage(0);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> screen = (Class<?>) v.getTag();
        // 设置页自己处理未登录，其余入口未登录时先去登录
        if (!userInfo.isLogin() && screen != Fragment_Mine_Setting_Activity.class) {
            ToastUtil.shortToast(getActivity(), "请先登录！");
            // The tapped target is dropped, and only the login screen opens.
            screen = ActivityLogin.class;
        }
        Intent intent = new Intent(getActivity(), screen);
        // Extras depend on the final target, so a tap redirected to login carries none.
        if (screen == PersonPageActivity.class) {
            intent.putExtra("personalhomepage", "mine");
        } else if (screen == WalletActivity.class) {
            intent.putExtra("TITLE_NAME", "我的钱包");
        }
        startActivity(intent);
    }

    // 未读消息（did 为 0）的条数显示在底部导航
    private void loadNewMessage() {
        RequestParams params = new RequestParams();
        // Only page 1 is requested, so the count covers the messages on that page.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("page", "1");
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 forces a fresh reply on each resume.
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.POST, "https://www.api-server.example/index.php/port/msg/show_list",
                params, new RequestCallBack<String>() {
                    // A failed request leaves the badge as it was.
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MessageBean bean = new Gson().fromJson(responseInfo.result, MessageBean.class);
                        int num = 0;
                        // Any code other than 200 reports 0 unread.
                        if (bean.getCode() == 200) {
                            for (Map<String, String> message : bean.getData()) {
                                // A message counts as unread when its did value is the string "0";
                                // did values 0, 1, 0 give a count of 2.
                                if ("0".equals(message.get("did"))) {
                                    num++;
                                }
                            }
                        }
                        // The reply can arrive after the fragment is detached, when getActivity()
                        // returns null.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).haveNewMessage(num);
                        }
                    }
                });
    }
}
