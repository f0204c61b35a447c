/*
 * Shows one school's pending join requests page by page and lets the user accept or reject each
 * one. onCreate reads the school id from the launching intent and calls loadStudentData, which
 * sends a GET built by makeParams (school id, page, count) and appends every returned entry to
 * applyList. The first successful page creates the adapter and may turn on pull-up paging through
 * onloadData; later pages only notify the adapter. Each row's accept and reject buttons call
 * agreeStudent or refuseStudent, which build a signed request for answerApply. When that request
 * succeeds, answerApply resets to page 1, clears the list and loads it again.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.CampusInsertApplyBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusInsertApplyActivity extends Activity {

    /**
     * Shared user singleton; its token is hashed into every accept or reject request.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private LinearLayout back;
    private TextView title_text;
    private Intent intent;
    private ListView listView;
    /**
     * Custom refresh layout used here for pull-up loading; pull-down refresh only stops the
     * spinner.
     */
    private OnLoading refresh;
    /**
     * 1-based page sent with each list request: it is incremented before the next page loads and
     * decremented when the server answers with a code other than 200.
     */
    private int page = 1;


    /**
     * Holds every row loaded so far across pages; the adapter reads it directly by position.
     */
    private List<CampusInsertApplyBean> applyList = new ArrayList<CampusInsertApplyBean>();
    private MyAdapter mAdapter;
    /**
     * Page size sent to the server, and also the threshold that onloadData checks before it
     * enables paging.
     */
    private int count = 10;
    /**
     * School id taken from the "school" intent extra and sent as sch_id in every request.
     */
    private String school_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_student);

        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_text = (TextView) findViewById(R.id.tv_title_text);
        title_text.setText("申请管理");

        listView = (ListView) findViewById(R.id.lv);
        refresh = (OnLoading) findViewById(R.id.rl_messagelist_load);
        // Pull-down does not reload anything; the listener just clears the refreshing state at
        // once.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(false);
            }
        });

        intent = getIntent();
        // Must be read before loadStudentData, because makeParams puts it in the query string.
        school_id = intent.getStringExtra("school");
        loadStudentData();
    }

    //列表数据足够时开启上拉加载下一页
    private void onloadData() {
        // The threshold is count - 1. With count 10, a first page of 9 or more rows sets the load
        // listener; with 8 rows it is never set, so no further page can be requested.
        if (applyList.size() >= count - 1) {
            refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
                @Override
                public void onLoad() {
                    // After a 1500 ms delay the page advances and the next request is sent. The
                    // loading indicator is hidden right away rather than when the response
                    // arrives.
                    refresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page++;
                            loadStudentData();
                            refresh.setLoading(false);
                        }
                    }, 1500);
                }
            });
        }

    }

    //加载学生列表
    private void loadStudentData() {

        // A new HttpUtils is made per call, with a 5-second timeout and cache expiry 0, so each
        // GET goes to the server instead of reusing a cached reply.
        HttpUtils http = new HttpUtils();
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        String url = "https://api.app-server.example/index.php/port/institution/sch_lis";
        http.send(HttpRequest.HttpMethod.GET, url, makeParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.shortToast(CampusInsertApplyActivity.this, msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);

                    // Only code 200 counts as success; the rows in "data" are appended in the
                    // order the server sends them.
                    if (jsonObject.getInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is parsed again from its string form. A missing id,
                            // uid, name, class, logo or nichen key throws JSONException, which is
                            // caught below; rows added before that stay in applyList, but the
                            // adapter step is skipped.
                            JSONObject jb = new JSONObject(jsonArray.getString(i));

                            CampusInsertApplyBean vlt = new CampusInsertApplyBean(jb.getString("id"), jb.getString("uid"), jb.getString("name"), jb.getString("class"), jb.getString("logo"), jb.getString("nichen"));
                            applyList.add(vlt);
                        }
                        //没有读取到新的数据时提示
                        if (jsonArray.length() <= 0) {
                            ToastUtil.shortToast(CampusInsertApplyActivity.this, "没有新的学生加入申请！");

                        }

                        // On page 1 the adapter is built and paging is evaluated; from page 2 on,
                        // the existing adapter is told that rows were appended.
                        if (page >= 2) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            initViews();
                            onloadData();
                        }

                    } else {
                        // Undoes the earlier page++ so that the next load-more asks for the same
                        // page again.
                        page--;
                        ToastUtil.shortToast(CampusInsertApplyActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    //加载学生列表时设置参数
    private RequestParams makeParams() {
        // Reads the current page when it is called, so page must be set before loadStudentData
        // runs.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sch_id", school_id);
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("count", count + "");
        return params;
    }

    //列表初始化
    private void initViews() {
        // A fresh adapter over applyList is installed on each first-page load, replacing any
        // earlier one.
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * getItem and getItemId return placeholders; rows and their button actions take their data
     * from applyList by position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applyList.size();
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


            Holder mHolder = null;

            // A recycled row already carries its Holder as its tag; a new row is inflated once and
            // tagged, so findViewById runs only on inflation.
            if (convertView != null) {
                mHolder = (Holder) convertView.getTag();


            } else {
                mHolder = new Holder();

                convertView = LayoutInflater.from(CampusInsertApplyActivity.this).inflate(R.layout.item_insert_apply, null);

                mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_userinfo_username);//名字
                mHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_userinfo_truename);//班级
                mHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_userinfo_logo);//头像
                mHolder.tv_agree = (TextView) convertView.findViewById(R.id.tv_userinfo_delete);//同意
                mHolder.tv_disagree = (TextView) convertView.findViewById(R.id.tv_userinfo_temperature);//拒绝

                convertView.setTag(mHolder);
            }
            final CampusInsertApplyBean vlt = applyList.get(position);
            // Shows name, falling back to nichen when name is the empty string.
            if (!vlt.getName().isEmpty()) {
                mHolder.tv_name.setText(vlt.getName());
            } else {
                mHolder.tv_name.setText(vlt.getNichen());
            }

            mHolder.tv_class.setText(vlt.getClasses());
            ImageLoader.getInstance().displayImage(vlt.getLogo(), mHolder.iv_logo, ImageLoaderUtils.showPicOptionsPersonHead);

            // Listeners are set again on every bind, so a recycled row acts on the uid of the
            // entry it now shows rather than the one it was built for.
            mHolder.tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreeStudent(vlt.getUid());
                }
            });

            mHolder.tv_disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseStudent(vlt.getUid());
                }
            });

            // Tapping the avatar opens PersonPageActivity in "other" mode with this applicant's
            // uid.
            mHolder.iv_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CampusInsertApplyActivity.this, PersonPageActivity.class);
                    intent.putExtra("personalhomepage", "other");
                    intent.putExtra("otherwaytocenter", vlt.getUid());
                    startActivity(intent);
                }
            });


            return convertView;
        }

        class Holder {

            TextView tv_name;
            TextView tv_class;
            ImageView iv_logo;
            TextView tv_agree;
            TextView tv_disagree;

        }
    }

    //拒绝学生的加入申请
    private void refuseStudent(String uid) {
        // Same three parameters as agreeStudent; only the endpoint path differs.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sch_id", school_id);
        // token is the MD5 of the user's token joined to a fixed suffix, computed again for each
        // request.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "<TOKEN_SALT>"));
        params.addQueryStringParameter("uidb", uid);
        answerApply(params, "/institution/sch_del2");
    }

    //提交申请处理结果，成功后重新加载列表
    private void answerApply(RequestParams params, String url) {
        // Longer 20-second timeout than the list load; the response cache is not configured here.
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");

        // url is a path appended to the shared base address.
        http.send(HttpRequest.HttpMethod.GET, "https://api.app-server.example/index.php/port" + url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(CampusInsertApplyActivity.this, msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The server's message is shown as a toast whether or not the code is 200.
                    Toast.makeText(CampusInsertApplyActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("code") == 200) {
                        // Resets to page 1 and clears the list, so loadStudentData goes through
                        // its page-1 branch, builds a new adapter and evaluates paging again. The
                        // notify right after the clear shows an empty list until the reply
                        // arrives.
                        page = 1;
                        applyList.clear();
                        loadStudentData();
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    //同意学生的加入申请
    private void agreeStudent(String uid) {
        // Same parameters as refuseStudent; only the endpoint path differs.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sch_id", school_id);
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "<TOKEN_SALT>"));
        params.addQueryStringParameter("uidb", uid);
        answerApply(params, "/institution/sch_agree");
    }

}
