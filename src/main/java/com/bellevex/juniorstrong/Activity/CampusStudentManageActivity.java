/*
 * Lists one institution's students page by page and lets the user tap a row to open an action
 * panel that shows the student's profile or deletes them after a confirmation. loadStudentData
 * fetches a page with makeParams1 and appends it to studentList; the first page builds the adapter
 * and may turn on pull-up paging. onItemClick stores current_position and shows promoteDialog, and
 * onClick dispatches the panel's buttons by view id. The delete confirmation calls deleteStudent,
 * which sends makeParams with the id at current_position and, on code 200, resets to page 1 and
 * reloads. current_position is set only in onItemClick and is read by the profile, delete and
 * makeParams paths.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.CustomDialog;
import com.bellevex.juniorstrong.MyViews.OnLoading;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.CampusStudentMsg;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusStudentManageActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Shared user singleton whose token is hashed into the delete request.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private LinearLayout back;
    private TextView title_text;
    /**
     * Kept so that makeParams1 and makeParams can read the "school" extra each time; it is
     * assigned before the first loadStudentData.
     */
    private Intent intent;
    private ListView listView;
    private OnLoading refresh;
    private int page = 1;


    private List<CampusStudentMsg> studentList = new ArrayList<CampusStudentMsg>();
    private MyAdapter mAdapter;
    /**
     * Index in studentList of the row tapped last; the panel actions and makeParams all use it.
     */
    private int current_position;
    /**
     * Page size sent to the server, and the row threshold that onloadData checks.
     */
    private int count = 10;
    private TextView check;
    private TextView cancle;
    private TextView delete;
    /**
     * Overlay panel in the activity layout. A row tap shows it; tapping it, pressing cancel or
     * confirming a delete hides it.
     */
    private RelativeLayout promoteDialog;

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
        title_text.setText("学生管理");

        listView = (ListView) findViewById(R.id.lv);

        // The panel's views are found here, but their click listeners are attached in onItemClick.
        promoteDialog = (RelativeLayout) findViewById(R.id.promot_dialog);
        delete = (TextView) findViewById(R.id.tv_delete_del);
        check = (TextView) findViewById(R.id.check);
        cancle = (TextView) findViewById(R.id.tv_delete_cancel);
        // Row taps go to this activity's onItemClick.
        listView.setOnItemClickListener(this);

        refresh = (OnLoading) findViewById(R.id.rl_messagelist_load);
        // Pull-down reloads nothing; it only stops the spinner.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh.setRefreshing(false);
            }
        });

        intent = getIntent();
        loadStudentData();
    }

    //列表数据足够时开启上拉加载下一页
    private void onloadData() {
        // With count 10, a first page of 9 or more students sets the load listener; a shorter
        // first page never enables paging.
        if (studentList.size() >= count - 1) {
            refresh.setOnLoadListener(new OnLoading.OnLoadListener() {
                @Override
                public void onLoad() {
                    // After 1500 ms the page advances and the next request is sent; loading is
                    // cleared without waiting for the response.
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

        HttpUtils http = new HttpUtils();
        // A 5-second timeout and cache expiry 0 make each list request reach the server.
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        String url = "https://api.app-server.example/index.php/port/rank/user_of_institution1";
        http.send(HttpRequest.HttpMethod.GET, url, makeParams1(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.shortToast(CampusStudentManageActivity.this, msg);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);

                    // Only code 200 appends rows and touches the adapter; any other code undoes
                    // the page step below.
                    if (jsonObject.getInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = new JSONObject(jsonArray.getString(i));

                            // A missing id, name, xname, class, logo or zanhits key throws
                            // JSONException, caught below; rows added before it remain, but the
                            // adapter step is skipped.
                            CampusStudentMsg vlt = new CampusStudentMsg(jb.getString("id"), jb.getString("name"), jb.getString("xname"), jb.getString("class"), jb.getString("logo"), jb.getString("zanhits"));
                            studentList.add(vlt);
                        }

                        // Page 1 installs a new adapter and checks for paging; later pages only
                        // notify the existing adapter.
                        if (page >= 2) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            initViews();
                            onloadData();
                        }

                    } else {
                        // Reverts the page++ from load-more so that the same page is asked for
                        // again next time.
                        page--;
                        ToastUtil.shortToast(CampusStudentManageActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    //加载学生列表时设置参数
    private RequestParams makeParams1() {
        RequestParams params = new RequestParams();
        // The list request sends the school extra as institution_id, while the delete request
        // sends the same extra as sch_id.
        params.addQueryStringParameter("institution_id", intent.getStringExtra("school"));
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("count", count + "");
        return params;
    }

    //列表初始化
    private void initViews() {
        // A new adapter over studentList replaces the old one on each first-page load.
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
    }


    /**
     * getItem and getItemId return placeholders; taps are resolved through the position index into
     * studentList.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return studentList.size();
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

            // Reuses the Holder stored as the tag of a recycled row; a new row is inflated and
            // tagged only once.
            if (convertView != null) {
                mHolder = (Holder) convertView.getTag();


            } else {
                mHolder = new Holder();

                convertView = LayoutInflater.from(CampusStudentManageActivity.this).inflate(R.layout.item_userinfo_tag, null);

                mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_userinfo_username);//名字
                mHolder.tv_temp = (TextView) convertView.findViewById(R.id.tv_userinfo_temperature);//温度
                mHolder.tv_xname = (TextView) convertView.findViewById(R.id.tv_userinfo_truename);
                mHolder.tv_class = (TextView) convertView.findViewById(R.id.tv_userinfo_class);//班级
                mHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_userinfo_logo);//头像

                mHolder.campus_xname = (LinearLayout) convertView.findViewById(R.id.campus_student_item);
                mHolder.xname = (LinearLayout) convertView.findViewById(R.id.xname_layout);
                mHolder.xclass = (LinearLayout) convertView.findViewById(R.id.xclass_layout);

                convertView.setTag(mHolder);
            }
            CampusStudentMsg vlt = studentList.get(position);
            // Shows the section that holds the name, xname and class views for every row in this
            // list.
            mHolder.campus_xname.setVisibility(View.VISIBLE);
            mHolder.tv_name.setText(vlt.getName());
            mHolder.tv_temp.setText(vlt.getTemp());

            // Both branches set visibility because a recycled row keeps the state from its
            // previous student; an empty xname hides its whole layout.
            if (!vlt.getXname().isEmpty()) {
                mHolder.xname.setVisibility(View.VISIBLE);
                mHolder.tv_xname.setText(vlt.getXname());
            } else {
                mHolder.xname.setVisibility(View.GONE);
            }
            // The class line follows the same show-or-hide rule, based on an empty string.
            if (!vlt.getClassess().isEmpty()) {
                mHolder.xclass.setVisibility(View.VISIBLE);
                mHolder.tv_class.setText(vlt.getClassess());
            } else {
                mHolder.xclass.setVisibility(View.GONE);
            }

            // Loads the avatar with the shared head-picture display options.
            ImageLoader.getInstance().displayImage(vlt.getLogo(), mHolder.iv_logo, ImageLoaderUtils.showPicOptionsPersonHead);

            return convertView;
        }

        class Holder {

            TextView tv_name;
            TextView tv_temp;
            TextView tv_xname;
            TextView tv_class;
            LinearLayout campus_xname;
            LinearLayout xname;
            LinearLayout xclass;
            ImageView iv_logo;

        }
    }

    //删除当前选中的学生，成功后重新加载列表
    private void deleteStudent() {
        // A 20-second timeout and cache expiry 0 for the delete call.
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.configCurrentHttpCacheExpiry(0);

        // makeParams runs at send time, so it uses current_position as it stands when the
        // confirmation is accepted.
        http.send(HttpRequest.HttpMethod.GET, "https://api.app-server.example/index.php/port/institution/sch_del", makeParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(CampusStudentManageActivity.this, msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The server's message is shown as a toast whatever the code.
                    Toast.makeText(CampusStudentManageActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    // On code 200 the list restarts from page 1, and the reload's page-1 branch
                    // builds a new adapter.
                    if (jsonObject.getInt("code") == 200) {
                        page = 1;
                        studentList.clear();
                        loadStudentData();
                    }
                    // Runs for every parsed reply, so after a successful clear the list shows
                    // empty until the reload's first page arrives.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    //删除学生时设置参数
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sch_id", intent.getStringExtra("school"));
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "<TOKEN_SALT>"));
        // uidb is the tapped student's id; current_position must still index a row in studentList.
        params.addQueryStringParameter("uidb", studentList.get(current_position).getId());
        return params;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tapped row for the panel actions and the delete parameters.
        current_position = position;

        promoteDialog.setVisibility(View.VISIBLE);

        // The same activity listener is set again on each tap; setting it more than once has no
        // further effect.
        delete.setOnClickListener(this);
        check.setOnClickListener(this);
        cancle.setOnClickListener(this);
        promoteDialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the panel's clicks by view id; ids not listed do nothing.
        switch (v.getId()) {
            // Tapping the panel background closes it.
            case R.id.promot_dialog:
                promoteDialog.setVisibility(View.GONE);
                break;

            case R.id.tv_delete_del:
                // Only the positive button deletes, and it also hides the panel; the negative
                // button only closes the dialog and leaves the panel open.
                CustomDialog.Builder dialog = new CustomDialog.Builder(CampusStudentManageActivity.this);

                dialog.setTitle("提示");

                // The message names the student at current_position so the user can check the
                // target.
                dialog.setMessage("确定删除学生：" + studentList.get(current_position).getName() + "?");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        deleteStudent();
                        dialog.dismiss();
                        promoteDialog.setVisibility(View.GONE);

                    }
                });
                dialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                //显示确认对话框
                dialog.create().show();
                break;
            // Opens the tapped student's profile in "other" mode; the panel stays visible behind
            // it.
            case R.id.check:
                Intent intent = new Intent(CampusStudentManageActivity.this, PersonPageActivity.class);
                intent.putExtra("personalhomepage", "other");
                intent.putExtra("otherwaytocenter", studentList.get(current_position).getId());
                startActivity(intent);
                break;
            // Cancel hides the panel without changing current_position.
            case R.id.tv_delete_cancel:
                promoteDialog.setVisibility(View.GONE);
                break;

        }
    }

}
