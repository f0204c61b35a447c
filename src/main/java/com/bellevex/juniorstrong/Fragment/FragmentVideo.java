/*
 * Lists a user's task videos and lets the owner delete them by long press. Loading starts from
 * outside through getTaskList or from a pull-to-refresh. loadData posts a runnable to a private
 * HandlerThread, that runnable issues the GET, and a successful reply is forwarded as a message to
 * the handler field. That handler parses the reply, appends PersonalPageTaskBean rows to
 * taskVideoList and binds the ListView. The view field also serves as a liveness flag: it is
 * nulled in onDetach and onDestroy, and both result paths skip UI work once it is null.
 */
package com.bellevex.juniorstrong.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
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

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.Activity.DeleteVideoActivity;
import com.bellevex.juniorstrong.Activity.VideoDiaplayActivity;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.LogTools;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.PersonalPageTaskBean;
import com.bellevex.juniorstrong.bean.StandardISLBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentVideo extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, AdapterView.OnItemLongClickListener {

    /**
     * Root view, also tested by the load result paths to tell whether the fragment still holds its
     * layout.
     */
    private View view;
    /**
     * Created in onCreateView, so getTaskList needs onCreateView to have run first, since it reads
     * this list's size.
     */
    private List<PersonalPageTaskBean> taskVideoList;
    private PersonalPageTaskBean pptb;
    private ListView mVideoLv;
    private MyAdapter adapter;
    /**
     * Empty means the current user's own videos; makeParams then sends a hashed token instead of a
     * uid.
     */
    private String uid = "";
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private RefreshLayout refresh;
    /**
     * Set to 1 by onRefresh and lowered on a 204 reply; nothing in this class raises it.
     */
    private int page = 1;
    /**
     * Decides whether long-press deletion is attached when the list is bound, so getEntry must be
     * called before the first successful load to take effect.
     */
    private Boolean isMine = false;

    private List<Map<String, Object>> mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.fragment_video, null);

        // Background thread whose looper runs the request runnables posted by loadData; it is quit
        // in onDestroy.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());


        taskVideoList = new ArrayList<PersonalPageTaskBean>();

        refresh = (RefreshLayout) view.findViewById(R.id.rl_fragmentfoundg_load);
        refresh.setOnRefreshListener(this);

        // Created here but attached to the ListView only after the first successful response.
        adapter = new MyAdapter(getActivity());


        return view;

    }

    public void init(Context context) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        view = null;
    }

    /**
     * Stores a non-null uid and triggers a load only when the caller's list is non-empty and
     * nothing is loaded yet, so repeated calls once rows are shown do nothing. Only the argument
     * list's size is checked; its entries are not used.
     */
    public void getTaskList(List<PersonalPageTaskBean> taskStatusImageList, String uid, Context context) {
        if (uid != null) {
            this.uid = uid;
        }
        if (taskStatusImageList.size() != 0 && taskVideoList.size() == 0) {
            loadData();
        }
    }

    public void getEntry(Boolean isMine) {
        this.isMine = isMine;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The display screen gets the task id and the uid, which is empty when the user is viewing
        // their own videos.
        Intent intent = new Intent();
        intent.putExtra("taskid", taskVideoList.get(position).getUser_taskid());
        intent.putExtra("UID", uid);
        intent.setClass(getActivity(), VideoDiaplayActivity.class);
        startActivity(intent);

    }

    /**
     * Built with the no-argument constructor, so it dispatches on the looper of the thread that
     * constructs the fragment, normally the main thread, where views may be changed.
     */
    private Handler handler = new Handler() {// 处理加载结果并刷新列表
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case LOAD_DATA_SUCCESS:
                    if (view == null) {// 界面已销毁
                        break;
                    }
                    ResponseInfo<String> responseInfo = (ResponseInfo<String>) msg.obj;
                    Gson json = new Gson();
                    StandardISLBean sdb = json.fromJson(responseInfo.result, StandardISLBean.class);
                    // A 204 code ends the refresh without adding rows and lowers page by one, e.g.
                    // from 1 to 0, until the next onRefresh sets it back.
                    if (sdb.getCode() == 204) {
                        refresh.setRefreshing(false);
                        page--;
                    } else {
                        // Each data map is copied into a new bean through Map2BeanUtil and
                        // appended, so rows accumulate across responses until onRefresh clears
                        // them.
                        for (int i = 0; i < sdb.getData().size(); i++) {
                            pptb = new PersonalPageTaskBean();
                            Map2BeanUtil.map2Bean(sdb.getData().get(i), pptb);
                            taskVideoList.add(pptb);
                        }


                        // The ListView is looked up and rebound on every successful load; setting
                        // the same adapter again and notifying redraws it with the grown list.
                        mVideoLv = (ListView) view.findViewById(R.id.video_lv);
                        mVideoLv.setOnItemClickListener(FragmentVideo.this);
                        if (isMine) {
                            mVideoLv.setOnItemLongClickListener(FragmentVideo.this);
                        }
                        mVideoLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refresh.setRefreshing(false);
                    }


                    break;
            }
        }

        ;
    };
    private static final int LOAD_DATA_SUCCESS = 1;
    private Handler myHandler;
    private HandlerThread handlerThread;
    private Runnable runnable1;

    /**
     * Each call builds a fresh runnable and queues it on the background handler, so overlapping
     * calls each send a request and each success appends its own rows.
     */
    private void loadData() {
        handler.removeCallbacks(runnable1);
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                // 8 second timeout, and a cache expiry of 0 so a repeated request is not answered
                // from the client's response cache.
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET, "https://app.example/index.php/port/task/user_show",
                        makeParams(), new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException exception, String message) {
                                // Failures are handled here in the callback; the view check avoids
                                // touching the refresh layout after the fragment has dropped its
                                // view.
                                if (view != null) {
                                    refresh.setRefreshing(false);
                                    ToastUtil.shortToast(getActivity(), message);
                                }
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // Success is handed to the handler field rather than parsed here,
                                // so parsing and list changes happen on that handler's thread.
                                Message m = new Message();
                                m.obj = responseInfo;
                                m.what = LOAD_DATA_SUCCESS;
                                handler.sendMessage(m);

                            }
                        });
            }
        };

        myHandler.post(runnable1);

    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        LogTools.e("flash", uid);
        // With a uid the list of that user is requested; otherwise a token is sent, made as the
        // MD5 of the stored user token joined with a fixed suffix.
        if (!uid.isEmpty())
            params.addQueryStringParameter("uid", uid);
        else
            params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("count", "999");
        // A random whole number from 1 to 10: Math.random() is in [0,1), times 10 plus 1 is in
        // [1,11), and the int cast truncates, e.g. 0.37 gives 4.7 and then 4.
        String cityValue = String.valueOf((int) (Math.random() * 10 + 1));
        params.addQueryStringParameter("cityss", cityValue);
        return params;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        view = null;
        // Stops the background looper so no further queued request runnables run; the handler
        // still checks view before touching the UI.
        handlerThread.quit();

    }

    /**
     * Binds one card per taskVideoList entry with title, description, time, cover image and the
     * comment, view, zanhits and share counts; the item id is the position.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {

            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return taskVideoList.size();
        }


        @Override
        public Object getItem(int position) {
            return taskVideoList.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates item_videocard_withid once per new row and caches its views in a ViewHolder
            // tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();


                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_videocard_withid, null);
                holder.mHead = (ImageView) convertView.findViewById(R.id.iv_videoitem_logo);
                holder.mVideoName = (TextView) convertView.findViewById(R.id.tv_videoitem_name);
                holder.mVideoSignature = (TextView) convertView.findViewById(R.id.tv_videoitem_signature);
                holder.mVideoUptime = (TextView) convertView.findViewById(R.id.tv_videoitem_uptime);
                holder.tv_video_temperature = (TextView) convertView.findViewById(R.id.tv_video_temperature);
                holder.viewNumTv = (TextView) convertView.findViewById(R.id.viewNumTv);
                holder.zanNumTv = (TextView) convertView.findViewById(R.id.zanNumTv);
                holder.shareNumTv = (TextView) convertView.findViewById(R.id.shareNumTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PersonalPageTaskBean pltk = taskVideoList.get(position);
            holder.mVideoName.setText(pltk.getTitle());
            holder.mVideoSignature.setText(pltk.getDescribe());
            holder.mVideoUptime.setText(pltk.getTime());
            ImageLoader.getInstance().displayImage(pltk.getPic(), holder.mHead, ImageLoaderUtils.showPicOptionsVideoImg);
            // The comment value fills the temperature text view.
            holder.tv_video_temperature.setText(pltk.getComment());
            holder.viewNumTv.setText(pltk.getView());
            holder.zanNumTv.setText(pltk.getZanhits());
            holder.shareNumTv.setText(pltk.getShare());

            return convertView;
        }

        public final class ViewHolder {
            public ImageView mHead;
            public TextView mVideoName;
            public TextView mVideoSignature;
            public TextView mVideoUptime;
            public TextView tv_video_temperature;
            public TextView viewNumTv;
            public TextView zanNumTv;
            public TextView shareNumTv;


        }


    }


    @Override
    public void onRefresh() {
        // Resets to page 1, then empties the list and redraws before reloading so old rows
        // disappear at once; the null check covers a refresh arriving before onCreateView created
        // the list.
        page = 1;
        if (taskVideoList != null) {
            taskVideoList.removeAll(taskVideoList);
            adapter.notifyDataSetChanged();
        }
        loadData();
    }

    /**
     * The load-more callback is empty, so this fragment never requests a further page.
     */
    @Override
    public void onLoad() {
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Attached only when isMine was true at bind time; opens the delete screen with request
        // code 200, passing the task id and the list position to be sent back.
        Intent intent = new Intent();
        intent.setClass(getActivity(), DeleteVideoActivity.class);
        intent.putExtra("taskid", taskVideoList.get(position).getUser_taskid());
        intent.putExtra("Position", position);
        startActivityForResult(intent, 200);
        return true;
    }

    //删除返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the row at the returned Position (default 0) is removed by index, since
        // getIntExtra yields a primitive int and so selects remove(int); e.g. Position 3 drops the
        // fourth row.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            taskVideoList.remove(data.getIntExtra("Position", 0));
            adapter.notifyDataSetChanged();

        }
    }

}
