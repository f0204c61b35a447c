/*
 * Runs a keyword search against one of three server endpoints, chosen by the video, task and user
 * tab buttons, and lists the results so that a tap opens the matching detail screen. Tab clicks
 * only set port and recolor the buttons. The search icon reads the text box, clears all three
 * result lists and calls searchFromNet. That method POSTs the query and, on success, turns each
 * data entry into a bean, builds a new CommonAdapter for that type and records the type in flag.
 * onItemClick then uses flag to pick which list the tapped position indexes, so it relies on a
 * search having succeeded first.
 */
package com.bellevex.juniorstrong.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.MyViews.DialogMask;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.CommonAdapter;
import com.bellevex.juniorstrong.Utils.KeywordColorSpan;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.Utils.ViewHolder;
import com.bellevex.juniorstrong.bean.SROfTaskInfo;
import com.bellevex.juniorstrong.bean.SROfUserInfo;
import com.bellevex.juniorstrong.bean.SROfVideoInfo;
import com.bellevex.juniorstrong.bean.StandardISLBean;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private EditText etSearch;
    private ImageView ivSearchBtn;
    private LinearLayout mBack;
    private ListView resultListView;
    /**
     * Endpoint paths appended to the fixed base URL in searchFromNet; port holds whichever one the
     * tabs last selected.
     */
    private String video = "/search/forusertask"; //接口
    private String task = "/search/fortasklist"; //接口
    private String user = "/search/foruser"; //接口

    /**
     * Starts equal to the video path, so a search made before any tab is pressed takes the video
     * branch in onSuccess, which compares port with equals against the three paths.
     */
    private String port = "/search/forusertask";
    /**
     * The last submitted, trimmed query. makeParams sends it, and each adapter's convert also
     * reads it when a row is drawn, so rows use whatever query is current at that moment.
     */
    private String query = "";
    private DialogMask dialog = new DialogMask();

    private boolean searchFlag = false; //是否搜索过的标错

    /**
     * Scratch beans reassigned once per entry in the onSuccess loops; each list keeps its own
     * reference, so after a loop these point only at the last mapped entry.
     */
    private SROfUserInfo sUserinfo = null;
    private SROfVideoInfo sVideoinfo = null;
    private SROfTaskInfo sTaskinfo = null;
    /**
     * One list per result type; all three are cleared before every search, but only the one
     * matching the current port is filled.
     */
    private List<SROfUserInfo> userList = new ArrayList<>();
    private List<SROfVideoInfo> videoList = new ArrayList<>();
    private List<SROfTaskInfo> taskList = new ArrayList<>();

    private CommonAdapter<SROfVideoInfo> videoAdapter = null;
    private CommonAdapter<SROfUserInfo> userAdapter = null;
    private CommonAdapter<SROfTaskInfo> taskAdapter = null;

    private Button btnVideo, btnTask, btnUser;
    /**
     * Null until the first successful search, then one of three tags naming the adapter now on the
     * list; onClick and onItemClick branch on it.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    public void initViews() {
        etSearch = (EditText) findViewById(R.id.et_navigation_search);
        btnVideo = (Button) findViewById(R.id.btn_search_video);
        btnTask = (Button) findViewById(R.id.btn_search_task);
        btnUser = (Button) findViewById(R.id.btn_search_user);
        ivSearchBtn = (ImageView) findViewById(R.id.iv_navigation_search);
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        resultListView = (ListView) findViewById(R.id.lv_search_result);
        resultListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        resultListView.setOnItemClickListener(this);
        resultListView.setDivider(null);
        mBack.setVisibility(View.VISIBLE);
        // The listener is this activity, so taps on these five views land in the onClick switch
        // below.
        btnVideo.setOnClickListener(this);
        btnTask.setOnClickListener(this);
        btnUser.setOnClickListener(this);
        ivSearchBtn.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_title_left:
                finish();
                break;
            case R.id.iv_navigation_search: //搜索按钮
                // Trimmed, so a query of only spaces counts as empty and is refused with a toast.
                query = etSearch.getText().toString().trim();
                if (query.equals("")) {
                    ToastUtil.shortToast(this, "搜索内容不能为空");
                    return;
                }
                // A lone question mark ends the click with no toast and no request.
                if (query.equals("?")) {
                    return;
                }
                userList.clear();
                taskList.clear();
                videoList.clear();
                // A non-null flag means an earlier success installed an adapter, so getAdapter()
                // is set here and the cleared lists are redrawn before the new request.
                if (flag != null) {
                    ((BaseAdapter) resultListView.getAdapter()).notifyDataSetChanged();
                }
                // The mask dialog shown next is dismissed by whichever callback ends this request.
                searchFromNet(); //从网络请求搜索数据
                dialog.show(this, "正在搜索....");
                break;
            case R.id.btn_search_video:
                btnVideo.setTextColor(getResources().getColor(R.color.js_style));
                btnTask.setTextColor(getResources().getColor(R.color.js_gray));
                btnUser.setTextColor(getResources().getColor(R.color.js_gray));
                // Tab buttons only recolor and pick the endpoint; the shown results stay until the
                // search icon is pressed again.
                port = video;
                break;
            case R.id.btn_search_task:
                btnVideo.setTextColor(getResources().getColor(R.color.js_gray));
                btnTask.setTextColor(getResources().getColor(R.color.js_style));
                btnUser.setTextColor(getResources().getColor(R.color.js_gray));
                port = task;
                break;
            case R.id.btn_search_user:
                btnVideo.setTextColor(getResources().getColor(R.color.js_gray));
                btnTask.setTextColor(getResources().getColor(R.color.js_gray));
                btnUser.setTextColor(getResources().getColor(R.color.js_style));
                port = user;
                break;
        }
    }

    public void searchFromNet() {
        // A fresh client per search, with a 20 * 1000 = 20000 ms timeout and up to 10 request
        // threads; responses are decoded as UTF-8.
        HttpUtils http = new HttpUtils();
        http.configTimeout(20 * 1000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8"); //编码
        // The URL is the fixed base plus the selected port path, e.g. base + "/search/fortasklist"
        // after the task tab.
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.sample-host.example/index.php/port" + port,
                makeParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Hides the search mask and toasts the given message. onSuccess also calls
                        // this directly with a null exception, which this body never reads.
                        dialog.dismiss();
                        ToastUtil.shortToast(SearchActivity.this, arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Gson json = new Gson();
                        StandardISLBean bean = null;
                        try {
                            // A malformed body is printed and leaves bean null, which the check
                            // below treats like a failed request.
                            bean = json.fromJson(arg0.result, StandardISLBean.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // A missing bean yields a fixed error text, while a bean without data
                        // passes the server's own message to onFailure.
                        if (bean == null || bean.getData() == null) {
                            onFailure(null, bean == null ? "访问服务器失败" : bean.getMessage());
                            return;
                        }
                        // Exactly one branch runs, chosen by port at response time; each maps
                        // every data entry into a new bean, appends it, then installs a new
                        // adapter.
                        if (port.equals(video)) {
                            for (int i = 0; i < bean.getData().size(); i++) {
                                sVideoinfo = new SROfVideoInfo();
                                Map2BeanUtil.map2Bean(bean.getData().get(i), sVideoinfo);
                                videoList.add(sVideoinfo);
                            }
                            // Video and task rows share item_search: the title or task name goes
                            // through KeywordColorSpan with the query, plus an image loaded from
                            // the picture URL.
                            videoAdapter = new CommonAdapter<SROfVideoInfo>(SearchActivity.this, videoList, R.layout.item_search) {
                                @Override
                                public void convert(ViewHolder holder, SROfVideoInfo t) {
                                    holder.setSpanText(R.id.tv_search_name, KeywordColorSpan.changeKeywordColor(t.getTtitle(), query));
                                    holder.setImageByUrl(R.id.iv_search_logo, t.getPic());
                                }
                            };
                            resultListView.setAdapter(videoAdapter); //设置适配器
                            // Set only after setAdapter, keeping flag in step with the adapter on
                            // screen.
                            flag = "search_result_video";
                        }else if (port.equals(task)) {
                            for (int i = 0; i < bean.getData().size(); i++) {
                                sTaskinfo = new SROfTaskInfo();
                                Map2BeanUtil.map2Bean(bean.getData().get(i), sTaskinfo);
                                taskList.add(sTaskinfo);
                            }
                            taskAdapter = new CommonAdapter<SROfTaskInfo>(SearchActivity.this, taskList, R.layout.item_search) {
                                @Override
                                public void convert(ViewHolder holder, SROfTaskInfo t) {
                                    holder.setSpanText(R.id.tv_search_name, KeywordColorSpan.changeKeywordColor(t.getTaskname(), query));
                                    holder.setImageByUrl(R.id.iv_search_logo, t.getVpic());
                                }
                            };
                            resultListView.setAdapter(taskAdapter);
                            flag = "search_result_task";
                        }else if (port.equals(user)) {
                            for (int i = 0; i < bean.getData().size(); i++) {
                                sUserinfo = new SROfUserInfo();
                                Map2BeanUtil.map2Bean(bean.getData().get(i), sUserinfo);
                                userList.add(sUserinfo);
                            }
                            // User rows use item_search_person and fill two text fields, name and
                            // nickname, each passed with the query to KeywordColorSpan.
                            userAdapter = new CommonAdapter<SROfUserInfo>(SearchActivity.this, userList, R.layout.item_search_person) {
                                @Override
                                public void convert(ViewHolder holder, SROfUserInfo t) {
                                    holder.setSpanText(R.id.tv_search_userid, KeywordColorSpan.changeKeywordColor(t.getName(), query));
                                    holder.setSpanText(R.id.tv_search_name, KeywordColorSpan.changeKeywordColor(t.getNichen(), query));
                                    holder.setImageByUrl(R.id.iv_search_logo, t.getLogo());
                                }
                            };
                            resultListView.setAdapter(userAdapter);
                            flag = "search_result_user";
                        }
                        LogTools.e("sssssssssssssssss", arg0.result);
                        searchFlag = true;
                        // The mask is dismissed only after the new adapter is set.
                        dialog.dismiss();
                        return;

                    }
                });
    }

    private RequestParams makeParams() {
        RequestParams requestParams = new RequestParams();
        // The request body has a single field, query.
        requestParams.addBodyParameter("query", query );
        return requestParams;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        // position indexes the list tagged by flag; e.g. after a task search, position 2 opens
        // TaskDetailActivity with the task id of taskList.get(2).
        if(flag.equals("search_result_task")){  //点击的是任务列表的项
            intent.putExtra("taskid", taskList.get(position).getTaskid());
            intent.setClass(this, TaskDetailActivity.class);
            startActivity(intent);
        }
        else if(flag.equals("search_result_user")){  //点击的是人列表的项
            // PersonPageActivity receives the mode tag under personalhomepage and the user id
            // under a key named the same as that tag.
            intent.putExtra("personalhomepage", "otherwaytocenter");
            intent.putExtra("otherwaytocenter", userList.get(position).getId());
            intent.setClass(this, PersonPageActivity.class);
            startActivity(intent);
        }
        else if(flag.equals("search_result_video")){  //点击的是视频列表
            // The video id travels under the taskid key to VideoDiaplayActivity.
            intent.putExtra("taskid", videoList.get(position).getId());
            intent.setClass(this, VideoDiaplayActivity.class);
            startActivity(intent);
        }
    }
}
