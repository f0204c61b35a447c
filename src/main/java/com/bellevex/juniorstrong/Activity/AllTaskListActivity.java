/*
 * Shows every task class from the server and opens a task's details on tap. loadData asks for up
 * to 9999 entries and converts each returned map into a TaskListBean. It appends each bean to
 * tlbList, the list that backs MyAdapter. The first page attaches the adapter and later pages only
 * notify it. Pull-to-refresh clears the list and loads again, and tapping a row passes that bean's
 * taskid to TaskDetailActivity.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.StandardISLBean;
import com.bellevex.juniorstrong.bean.TaskListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllTaskListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private ListView taskSortLV;
    private String title;
    private LinearLayout mBack;
    /**
     * Built with the field but only attached to the ListView after the first successful load, so
     * the list is blank until then.
     */
    private MyAdapter mAdapter = new MyAdapter();
    private Intent intent;
    /**
     * Backing list for MyAdapter and onItemClick; a row's position is its index here.
     */
    private List<TaskListBean> tlbList;
    private TaskListBean tlb;
    private RefreshLayout refresh;
    private ListView listView;
    /**
     * Chooses between attaching the adapter (1) and notifying it (2 or more); onRefresh resets it
     * to 1.
     */
    private int page = 1;
    private String classid = "";
    private TextView titleTv;
    private String part;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alltask);

        // initButtons sets refresh, which the callbacks use to stop the spinner. initViews creates
        // tlbList, which the success callback appends to. Both must run before loadData.
        initButtons();
        initViews();
        loadData();
    }

    public void initListView() {
        taskSortLV.setAdapter(mAdapter);
    }

    public void initViews() {

        taskSortLV = (ListView) findViewById(R.id.lv_alltask_lv);
        taskSortLV.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
        taskSortLV.setOnItemClickListener(this);
        taskSortLV.setDivider(null);
        taskSortLV.setSelector(R.drawable.layout_selecter);

        tlbList = new ArrayList<TaskListBean>();
    }

    public void initButtons() {
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refresh = (RefreshLayout) findViewById(R.id.rl_alltask_load);
        refresh.setOnRefreshListener(this);
    }

    public void loadData() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.app-server.example/index.php/port/task/show_all_class",
                makeParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // The spinner is stopped on failure as well as on success.
                        refresh.setRefreshing(false);
                        ToastUtil.shortToast(getApplicationContext(), msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogTools.e("error task", "+++++++++++" + responseInfo.result);
                        Gson json = new Gson();
                        StandardISLBean registerInfor = json.fromJson(responseInfo.result, StandardISLBean.class);
                        // A non-200 code only shows the server message and leaves tlbList as it
                        // was.
                        if (registerInfor.getCode() != 200) {
                            ToastUtil.shortToast(getApplicationContext(), registerInfor.getMessage());
                        } else {
                            List<Map<String, String>> taskList = registerInfor.getData();
                            // Each map is copied into a fresh TaskListBean by Map2BeanUtil and
                            // appended, so loads add to existing rows; onRefresh clears the list
                            // first.
                            for (int i = 0; i < taskList.size(); i++) {
                                tlb = new TaskListBean();

                                Map2BeanUtil.map2Bean(taskList.get(i), tlb);

                                tlbList.add(tlb);
                            }
                            refresh.setRefreshing(false);
                            // With page 1 the adapter is set on the ListView, again after each
                            // refresh; with page 2 or more the attached adapter is only notified.
                            if (page >= 2) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                initListView();
                            }
                        }

                    }

                });
    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();

        // Asks the server for up to 9999 entries so the whole set arrives in one response.
        params.addQueryStringParameter("count", "9999");

        return params;
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh() {
        page = 1;
        // removeAll with the list itself empties it; the adapter is notified at once so the
        // ListView does not read positions that are gone.
        tlbList.removeAll(tlbList);
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tlbList.size();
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
            // A recycled row already carries its Holder as tag, so the view lookups are skipped; a
            // new row is inflated and given one.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();

            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_home_newtask, null);
                holder = new Holder();
                holder.tv_taskname = (TextView) convertView.findViewById(R.id.tv_home_taskname);
                holder.tv_examiner = (TextView) convertView.findViewById(R.id.tv_home_examiner);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_home_answer);

                convertView.setTag(holder);
            }
            // Texts are set on every call because a recycled row still shows the previous item's
            // values.
            TaskListBean tlbb = tlbList.get(position);

            holder.tv_taskname.setText(tlbb.getTaskname());
            holder.tv_examiner.setText(tlbb.getExaminer());
            holder.tv_count.setText(tlbb.getUser_task_count());


            return convertView;
        }

        class Holder {
            TextView tv_taskname, tv_examiner, tv_count;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        intent = new Intent();
        // Passes the tapped bean's taskid as the "taskid" extra, indexing tlbList by the row
        // position.
        intent.putExtra("taskid", tlbList.get(position).getTaskid());
        intent.setClass(this, TaskDetailActivity.class);
        startActivity(intent);
    }

}
