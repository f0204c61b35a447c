/*
 * Shows a list of mentor messages read from the data.chat array of the task-centre endpoint,
 * fetched once with count=100. onCreateView starts the request and immediately attaches an adapter
 * over an empty list. When the response arrives, the parsed list replaces listItemlist, and a
 * message with what 200 makes the handler rebuild the adapter over it. Tapping a row opens the
 * detail screen for that task, titled as a mentor message.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.Activity.TeacherDetailActivity;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.bean.TaskListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导师讲解的的Fragment
 */
public class FragmentTeacherSpeak extends Fragment implements AdapterView.OnItemClickListener {
    private View view;
    private ListView listView;
    /**
     * getCount reads listItemlist, so an adapter can draw only after getDataFromNet has assigned
     * that list; initViews replaces this instance before any drawing.
     */
    private MyAdapter mAdapter = new MyAdapter();
    private List<TaskListBean> listItemlist;
    String url = "https://www.app.example/index.php/port/dajiekou/task_center";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teacherspeak, container, false);
        // Must run before initViews because it assigns the empty list that the first adapter's
        // getCount reads.
        getDataFromNet(url);
        initViews();
        return view;
    }

    /**
     * Runs twice: once from onCreateView over the empty list, then again from the handler after
     * data arrives. Each run looks up the ListView and attaches a fresh adapter.
     */
    private void initViews() {
        listView = (ListView) view.findViewById(R.id.lv_fragmenttaskcenter_teacherspeak);
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TeacherDetailActivity.class);
        // position indexes listItemlist directly, which is the list the current adapter draws
        // from.
        intent.putExtra("taskid", listItemlist.get(position).getTaskid());
        intent.putExtra("title", "导师寄语");
        startActivity(intent);
    }

    /**
     * 从网络获取导师寄语列表，完成后通过handler刷新列表
     *
     * @param url 请求地址
     * @return 列表（请求完成前为空）
     */
    public List<TaskListBean> getDataFromNet(final String url) {
        listItemlist = new ArrayList<>();
        // The thread only hands the request to the xUtils client, which is set up with a 20 s
        // timeout and its own pool of 10 request threads.
        new Thread() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET, url, makeParams(), new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        LogTools.i("", responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // The rows sit under data.chat; that array is turned back into a
                            // string and mapped onto TaskListBean objects by fastjson.
                            String data = jsonObject.getJSONObject("data").getJSONArray("chat").toString();
                            listItemlist = JSON.parseArray(data, TaskListBean.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Sent even after an org.json parse error, in which case listItemlist
                        // keeps the empty list and the rebuild shows no rows.
                        Message msg = new Message();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    }
                });


            }
        }.start();
        return listItemlist;

    }

    /**
     * Moves the list rebuild onto the handler's thread; only what 200 is handled, and other
     * messages are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    initViews();
                    break;
            }
        }
    };

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("count", "100");
        return params;
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listItemlist.size();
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
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(getActivity(), R.layout.item_taskcenter_task, null);
                holder = new Holder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_tsakcenter_name);
                holder.tv_descripe = (TextView) convertView.findViewById(R.id.tv_taskcenter_description);
                holder.btn_complete = (Button) convertView.findViewById(R.id.btn_taskcenter_complete);
                holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_taskcenter_logo);
                convertView.setTag(holder);
            }

            // Hidden on every bind, recycled rows included, so this list never shows the
            // completion button.
            holder.btn_complete.setVisibility(View.GONE);
            TaskListBean lt = listItemlist.get(position);
            // The logo loads through the shared ImageLoader with its default display options.
            ImageLoader.getInstance().displayImage(lt.getVpic(), holder.iv_logo);
            holder.tv_name.setText(lt.getTaskname());
            holder.tv_descripe.setText(lt.getTaskdetail());

            return convertView;
        }

        class Holder {
            TextView tv_name;
            TextView tv_descripe;
            Button btn_complete;
            ImageView iv_logo;
        }
    }
}
