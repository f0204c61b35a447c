/*
 * Shows every task class from the show_all_class endpoint in a pull-to-refresh list and opens a
 * task's detail screen on tap. onCreateView must create the list view and the empty tlbList, then
 * the refresh layout, before loadData, because the response callback appends to tlbList and stops
 * the refresh spinner. Each successful response turns every data row into a new TaskListBean,
 * appends it, and attaches the adapter. Pull-to-refresh resets page to 1, empties tlbList and
 * loads again.
 */
package com.bellevex.juniorstrong.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.bellevex.juniorstrong.Activity.TaskDetailActivity;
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

/**
 *
 *导师任务Fragment
 */
public class FragmentTeacherTask extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private ListView taskSortLV;
    private List<TaskListBean> listItemlist;
    String url = "https://www.app.example/index.php/port/dajiekou/task_center";
    private ListView listView;
    private TextView titleTv;
    private String title;
    private String part;
    private RefreshLayout refresh;
    private Intent intent;
    private TaskListBean tlb;
    /**
     * Made once and reused; its getCount reads tlbList, so it is attached only after initViews has
     * created that list.
     */
    private MyAdapter mAdapter = new MyAdapter();
    private List<TaskListBean> tlbList;
    /**
     * Only ever set to 1 in this class, so each successful load takes the setAdapter branch in
     * loadData.
     */
    private int page = 1;
    private String classid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teachertask, container, false);

        initViews();
        initButtons();
        loadData();

        return view;
    }

    public void initViews() {

        taskSortLV = (ListView) view.findViewById(R.id.lv_fragmenttaskcenter_teachertask);
        taskSortLV.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        taskSortLV.setOnItemClickListener(this);
        taskSortLV.setDivider(null);
        taskSortLV.setSelector(R.drawable.layout_selecter);
        // tlbList is created here rather than at its declaration, so initViews must run before
        // loadData appends to it.
        tlbList = new ArrayList<TaskListBean>();
    }

    public void initButtons() {
        refresh = (RefreshLayout) view.findViewById(R.id.rl_alltask_load);
        refresh.setOnRefreshListener(this);
    }

    public void initListView() {
        taskSortLV.setAdapter(mAdapter);
    }

    /**
     * 获取网络数据
     */
    public void loadData() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        // Each call uses a new client with an 8 s timeout. The request carries only count=9999 and
        // no page, so all classes come back in one response.
        http.send(HttpRequest.HttpMethod.GET, "https://www.app.example/index.php/port/task/show_all_class", makeParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                refresh.setRefreshing(false);
                ToastUtil.shortToast(getActivity(),message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogTools.e("error task", "+++++++++++" + responseInfo.result);
                //GSON解析
                Gson json = new Gson();
                StandardISLBean registerInfor = json.fromJson(responseInfo.result, StandardISLBean.class);
                //解析是否有数据code
                if (registerInfor.getCode() != 200) {
                    refresh.setRefreshing(false);
                    ToastUtil.shortToast(getActivity(),registerInfor.getMessage());
                } else {
                    List<Map<String,String>> taskList = registerInfor.getData();
                    for (int i=0;i<taskList.size();i++){
                        // A new bean per row keeps each list entry distinct even though the tlb
                        // field is reused; Map2BeanUtil fills it from the row's map before it is
                        // appended.
                        tlb = new TaskListBean();
                        Map2BeanUtil.map2Bean(taskList.get(i),tlb);
                        tlbList.add(tlb);
                    }
                    refresh.setRefreshing(false);
                    // With page 1, as after a refresh, the adapter is set again, which makes the
                    // ListView read tlbList from the start.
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
        params.addQueryStringParameter("count", "9999");
        return params;
    }


    @Override
    public void onRefresh() {
        page = 1;
        // Removing the list's own contents leaves it empty. Notifying before the reload makes
        // stale rows disappear while the request runs.
        tlbList.removeAll(tlbList);
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        // position indexes tlbList directly, the same list getView draws from.
        intent.putExtra("taskid", tlbList.get(position).getTaskid());
        intent.setClass(getActivity(), TaskDetailActivity.class);
        startActivity(intent);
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


        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Reuses the Holder stored as the recycled row's tag, so views are looked up only when
            // a row is inflated.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(getActivity(), R.layout.item_home_newtask, null);
                holder = new Holder();
                holder.tv_taskname = (TextView) convertView.findViewById(R.id.tv_home_taskname);
                holder.tv_examiner = (TextView) convertView.findViewById(R.id.tv_home_examiner);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_home_answer);
                convertView.setTag(holder);
            }
            TaskListBean tlbb = tlbList.get(position);
            holder.tv_taskname.setText(tlbb.getTaskname());
            holder.tv_examiner.setText(tlbb.getExaminer());
            holder.tv_count.setText(tlbb.getUser_task_count());
            return convertView;
        }

        class Holder {
            TextView tv_taskname;
            TextView tv_count;
            TextView tv_examiner;
        }
    }
}
