/*
 * Lists the tasks of one class with pull-to-refresh and paged loading. onCreate reads classid and
 * title, wires the views and requests page 1. loadData appends each returned entry to tlbList as a
 * TaskListBean, and MyAdapter renders that list. onRefresh clears the list and reloads page 1,
 * while onLoad moves to the next page until a non-200 reply sets HAVE_LOADED_ALL_ITEM. Tapping a
 * row opens TaskDetailActivity with that row's task id.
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

public class TaskSortActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener,AdapterView.OnItemClickListener {
    private LinearLayout mBack;
    private TextView titleTv;
    private ListView taskSortLV;
    private int page = 1;
    /**
     * Set when the server answers with a code other than 200 and treated as the end of the list;
     * only onRefresh clears it.
     */
    private boolean HAVE_LOADED_ALL_ITEM = false;
    private TaskListBean tlb;
    private List<TaskListBean> tlbList;
    /**
     * Reads tlbList directly, so every change to the list must be followed by notifyDataSetChanged
     * or setAdapter.
     */
    private MyAdapter mAdapter = new MyAdapter();
    private Intent intent;
    private RefreshLayout refresh;
    private String classid = "";
    private String title;
    /**
     * Static flag that the free-screen button sets before switching to MainActivity.
     */
    public static boolean needStartFreeScreen=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasksort);
        classid = getIntent().getStringExtra("classid");
        title = getIntent().getStringExtra("title");
        // The order matters: initButtons assigns refresh and initViews creates tlbList, and
        // loadData's callbacks use both.
        initButtons();
        initViews();
        loadData();
    }

    /**
     * Attaches the adapter; loadData calls this after a successful page-1 response.
     */
    public void initListView() {
        taskSortLV.setAdapter(mAdapter);
    }

    public void initViews() {
        titleTv = (TextView)findViewById(R.id.tv_title_text);
        titleTv.setText(title);
        taskSortLV = (ListView)findViewById(R.id.lv_tasksort_lv);
        taskSortLV.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        taskSortLV.setOnItemClickListener(this);
        taskSortLV.setDivider(null);
        taskSortLV.setSelector(R.drawable.layout_selecter);
        tlbList = new ArrayList<TaskListBean>();
        (findViewById(R.id.freeScreenBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needStartFreeScreen=true;
                Intent intent=new Intent(TaskSortActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void initButtons() {
        mBack = (LinearLayout)findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskSortActivity.this.finish();
            }
        });
        refresh = (RefreshLayout)findViewById(R.id.rl_tasksort_load);
        refresh.setOnRefreshListener(this);
        refresh.setOnLoadListener(this);
    }

    /**
     * Sends a GET with the current page and classid. The failure, non-200 and success branches all
     * stop both the load and refresh spinners.
     */
    public void loadData() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET,
                "https://api.example/index.php/port/task/show_class",
                makeParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        refresh.setLoading(false);
                        refresh.setRefreshing(false);
                        ToastUtil.shortToast(TaskSortActivity.this,arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogTools.e("error task","+++++++++++"+arg0.result);
                        Gson json = new Gson();
                        StandardISLBean registerInfor = json.fromJson(arg0.result, StandardISLBean.class);
                        // A non-200 code adds nothing and does not notify the adapter; it only
                        // marks the list as complete.
                        if (registerInfor.getCode() != 200) {
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            HAVE_LOADED_ALL_ITEM = true;
                        } else {
                            List<Map<String,String>> taskList = registerInfor.getData();
                            for (int i = 0;i < taskList.size();i ++) {
                                tlb = new TaskListBean();
                                // Copies each map's entries onto the new bean's fields.
                                Map2BeanUtil.map2Bean(taskList.get(i), tlb);
                                tlbList.add(tlb);
                            }
                            refresh.setLoading(false);
                            refresh.setRefreshing(false);
                            // Page 1, including the page after a refresh, attaches the adapter,
                            // and later pages only notify it. For example, page 2 adds rows below
                            // the existing ones without resetting the list.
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
        // The page is sent as a decimal string, so page 3 becomes "3".
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("classid",classid);
        return params;
    }

    @Override
    public void onRefresh() {
        HAVE_LOADED_ALL_ITEM = false;
        page = 1;
        // Removing the list from itself empties it, and notifying before the request clears the
        // old rows from the screen at once.
        tlbList.removeAll(tlbList);
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onLoad() {
        // With fewer than 10 rows loaded, load-more is dismissed without a request; for example, 7
        // rows after page 1 never trigger a page-2 fetch.
        if (tlbList.size() < 10) {
            refresh.setLoading(false);
        } else {
            // page is incremented before the end-of-list check, so it grows even when no request
            // is sent; onRefresh sets it back to 1.
            page = page + 1;
            if (HAVE_LOADED_ALL_ITEM) {
                refresh.setLoading(false);
                refresh.setRefreshing(false);
            } else {
                loadData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        // position indexes tlbList directly, and only the task id is passed on.
        intent.putExtra("taskid",tlbList.get(position).getTaskid());
        intent.setClass(TaskSortActivity.this, TaskDetailActivity.class);
        startActivity(intent);
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tlbList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row keeps its Holder in its tag, so the three TextView lookups happen
            // only when a row is first inflated.
            Holder holder = null;
            if(view != null){
                holder = (Holder)view.getTag();
            }else{
                view = getLayoutInflater().inflate(R.layout.item_home_newtask,null);
                holder = new Holder();
                holder.tv_taskname = (TextView)view.findViewById(R.id.tv_home_taskname);
                holder.tv_examiner = (TextView)view.findViewById(R.id.tv_home_examiner);
                holder.tv_count = (TextView)view.findViewById(R.id.tv_home_answer);
                view.setTag(holder);
            }

            TaskListBean tlbb = tlbList.get(i);
            holder.tv_taskname.setText(tlbb.getTaskname());
            holder.tv_examiner.setText(tlbb.getExaminer());
            holder.tv_count.setText(tlbb.getUser_task_count());

            return view;
        }

        class Holder{
            TextView tv_taskname,tv_examiner,tv_count;
        }
    }
}
