/*
 * Builds the home screen: a task list with a header and footer, and an image banner that advances
 * on its own, each filled from its own GET request. onCreateView starts a background looper,
 * inflates the layout and wires the click targets, then sends both requests. The task callback
 * turns the returned maps into beans and attaches MyAdapter. The banner callback collects picture
 * URLs and, if any came back, adds a MyViewPager backed by ImageAdapter and starts a 4-second
 * timer that sends CHANGE_BANNER_IMG to handler. The timer and the pager's page listener both read
 * and write bannerNum, which decides the page shown next.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.Activity.ActivityLogin;
import com.bellevex.juniorstrong.Activity.BandCitySelectActivity;
import com.bellevex.juniorstrong.Activity.CampusStyleActivity;
import com.bellevex.juniorstrong.Activity.ChannelActivity;
import com.bellevex.juniorstrong.Activity.ChildCityActivity;
import com.bellevex.juniorstrong.Activity.EntranceForFirmActivity;
import com.bellevex.juniorstrong.Activity.MainActivity;
import com.bellevex.juniorstrong.Activity.NextToApplyActivity;
import com.bellevex.juniorstrong.Activity.TaskCenterActivity;
import com.bellevex.juniorstrong.Activity.TaskDetailActivity;
import com.bellevex.juniorstrong.Activity.TaskSortActivity;
import com.bellevex.juniorstrong.Activity.WalletActivity;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.DeviceInfoUtils;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.Map2BeanUtil;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.Utils.UMShareServices;
import com.bellevex.juniorstrong.bean.TaskListBean;
import com.bellevex.juniorstrong.bean.TaskMapBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the tiles, ad image and load-more button, and as the item
 * listener for the task list.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root of the inflated fragment_home layout; initViews and loadPlayPic look up their views in
     * it, so both must run after onCreateView assigns it.
     */
    private View view;

    /**
     * Message code that handler reacts to by moving the banner to bannerNum.
     */
    private static final int CHANGE_BANNER_IMG = 0x02;

    /**
     * Kept from onCreateView so ImageAdapter can inflate banner pages later, after that method has
     * returned.
     */
    private LayoutInflater inflater;
    private ListView taskLV;

    private LinearLayout cityBand, tempBand, strongBand, chinaBand, loadMore;
    private ImageView ivAD;
    private LinearLayout mStory, mBiaoyan, mDance, mDiy, mDraw, mKnowlage, mMusic, mNicedone, mChina,mPhoto, mQiyue, mSing,
            mSport, mTalk, mWork, positionOfBannerVp;

    /**
     * Created once with the fragment but attached to the list only after task data arrives,
     * because its getCount reads tlbList.
     */
    private MyAdapter adapter = new MyAdapter();

    /**
     * Null until loadData's success callback builds it; MyAdapter and onItemClick both index into
     * it.
     */
    private List<TaskListBean> tlbList;
    private TaskListBean tlb;
    /**
     * Shared by most click cases; each case overwrites it with a new Intent before starting an
     * activity.
     */
    private Intent intent;

    /**
     * Background looper started in onCreateView and quit in onDestroyView; myHandler posts onto
     * it.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    /**
     * Banner tick; its first run is posted to myHandler, and after that it reschedules itself on
     * handler every 4000 ms.
     */
    private Runnable runnable1;

    private UMShareServices umShareServices;                // 自定义分享类

    /**
     * Session object the click cases consult to choose between the login screen and the logged-in
     * destination.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    /**
     * Static so MyViewPager can size itself from it; set at the start of each onCreateView, before
     * the banner can be measured.
     */
    public static int displayWidth, displayHeight;

    /**
     * Created in code only once banner URLs have arrived, so it stays null until then.
     */
    private MyViewPager bannerImgVp;
    /**
     * Picture URLs gathered by getPlayPic's success callback; ImageAdapter maps pager positions
     * onto it by modulo.
     */
    private List<String> imgUrls;
    /**
     * Page counter shared by the timer message and the page listener; the handler shows this page
     * and then increments the counter.
     */
    private int bannerNum;
    /**
     * Three indicator dots; setBannerYuanColor highlights one of them by position modulo 3.
     */
    private ImageView banYuan1, banYuan2, banYuan3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored for ImageAdapter, which inflates banner pages after this method has returned.
        this.inflater = inflater;
        //获取屏幕宽度和高度
        displayWidth = DeviceInfoUtils.getScreenWidth(getActivity());
        displayHeight = DeviceInfoUtils.getScreenHeight(getActivity());
        umShareServices = new UMShareServices(getActivity());

        // A new thread is started for each view because onDestroyView quits the previous one, and
        // a looper that has quit accepts no more messages.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        // Each new view restarts the banner counter at page 0.
        bannerNum = 0;

        //加载页面布局文件
        view = inflater.inflate(R.layout.fragment_home, container, false);

        //初始化控件
        initViews();

        // Both requests are asynchronous; their callbacks fill the list and the banner later.
        loadData();

        getPlayPic();

        // A fresh list for each view, so URLs gathered for an earlier view are not carried over.
        imgUrls = new ArrayList<String>();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the banner loop and its looper end with the view; the next onCreateView starts both anew
        handler.removeCallbacks(runnable1);
        handlerThread.quit();
    }

    /**
     * 初始化任务列表
     */
    public void initListView() {
        // Called from loadData's success callback once tlbList is set; attaching the adapter
        // earlier would make getCount read a null list.
        taskLV.setAdapter(adapter);
    }

    /**
     * 得到轮播图网络地址
     */
    private void getPlayPic() {
        // A new client for each call: 8-second timeout, a cache expiry of 0 so banner pictures are
        // fetched again rather than served from the response cache, and UTF-8 decoding of the
        // reply.
        HttpUtils http = new HttpUtils();
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0L);
        http.configResponseTextCharset("UTF-8");

        // Asks for pictures with the class_id query parameter built by makeBannerParams.
        http.send(HttpRequest.HttpMethod.GET, "https://www.youth-app.example/index.php/port/pic", makeBannerParams(), new RequestCallBack<String>() {
            // On failure nothing happens, so loadPlayPic is never called and no banner pager is
            // added.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                try {
                    // Expects an object whose data array holds objects with a pic_url string; each
                    // element is read as a string and parsed again as a JSONObject.
                    JSONArray jsonArray = new JSONObject(arg0.result).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = new JSONObject(jsonArray.getString(i));
                        imgUrls.add(itemObject.getString("pic_url"));
                    }
                    // The pager is built only when at least one URL came back, which keeps
                    // ImageAdapter's modulo from dividing by zero. A JSONException inside the loop
                    // jumps past this check, so a partly parsed reply shows no banner.
                    if (jsonArray.length() > 0){
                        loadPlayPic();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void loadPlayPic() {

        // The pager is created in code and added to this placeholder layout rather than declared
        // in XML.
        positionOfBannerVp = (LinearLayout) view.findViewById(R.id.positionOfBannerVp);
        bannerImgVp = new MyViewPager(getActivity());
        positionOfBannerVp.addView(bannerImgVp);
        bannerImgVp.setAdapter(new ImageAdapter());

        // A user swipe sets bannerNum to the page now shown, so the next timer tick carries on
        // from there.
        bannerImgVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                bannerNum = position;
                setBannerYuanColor(bannerNum);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Clears any earlier tick from the background queue before the field is replaced by a new
        // runnable.
        myHandler.removeCallbacks(runnable1);
        // Each run schedules the next one on handler 4000 ms ahead and sends one CHANGE_BANNER_IMG
        // message at once; because onDestroyView removes the runnable from handler, the loop ends
        // with the view.
        runnable1 = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 4000);
                handler.sendEmptyMessage(CHANGE_BANNER_IMG);
            }
        };
        // Only the first run goes through myHandler's thread; every later run happens on handler's
        // looper.
        myHandler.post(runnable1);

        initBanner();

    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * fragment; handleMessage changes views, so that thread has to be the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Example: the first tick has bannerNum 0, shows page 0, which is already current,
                // and leaves bannerNum at 1. The next tick calls setCurrentItem(1); onPageSelected
                // sets bannerNum to 1 and the increment makes it 2, so each tick advances exactly
                // one page.
                case CHANGE_BANNER_IMG:
                    setBannerYuanColor(bannerNum);
                    bannerImgVp.setCurrentItem(bannerNum);
                    bannerNum = bannerNum + 1;
                    break;
            }
        }
    };

    /**
     * 初始化控件
     */
    public void initViews() {
        taskLV = (ListView) view.findViewById(R.id.lv_fragmenthome_tasklist);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_header, null);
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_home, null);

        // The header takes list position 0 and the footer follows the last task; onItemClick
        // depends on that arrangement.
        taskLV.addHeaderView(headerView);
        taskLV.addFooterView(footView);
        taskLV.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
        taskLV.setOnItemClickListener(this);
        taskLV.setDivider(null);
        cityBand = (LinearLayout) view.findViewById(R.id.ll_home_cityband);
        tempBand = (LinearLayout) view.findViewById(R.id.ll_home_tempband);
        strongBand = (LinearLayout) view.findViewById(R.id.ll_home_strongband);
        chinaBand = (LinearLayout) view.findViewById(R.id.ll_home_chinaband);

        mStory = (LinearLayout) view.findViewById(R.id.ll_home_story);
        mBiaoyan = (LinearLayout) view.findViewById(R.id.ll_home_biaoyan);
        mDance = (LinearLayout) view.findViewById(R.id.ll_home_dance);
        mDiy = (LinearLayout) view.findViewById(R.id.ll_home_diy);
        mDraw = (LinearLayout) view.findViewById(R.id.ll_home_draw);
        mKnowlage = (LinearLayout) view.findViewById(R.id.ll_home_konwlage);
        mMusic = (LinearLayout) view.findViewById(R.id.ll_home_music);
        mNicedone = (LinearLayout) view.findViewById(R.id.ll_home_nicedone);
        mPhoto = (LinearLayout) view.findViewById(R.id.ll_home_photo);
        mQiyue = (LinearLayout) view.findViewById(R.id.ll_home_qiyue);
        mSing = (LinearLayout) view.findViewById(R.id.ll_home_sing);
        mSport = (LinearLayout) view.findViewById(R.id.ll_home_sport);
        mTalk = (LinearLayout) view.findViewById(R.id.ll_home_talk);
        mWork = (LinearLayout) view.findViewById(R.id.ll_home_work);
        mChina = (LinearLayout) view.findViewById(R.id.ll_home_china);

        ivAD = (ImageView) view.findViewById(R.id.iv_fragmenthomt_ad);
        ivAD.setOnClickListener(this);
        loadMore = (LinearLayout) view.findViewById(R.id.ll_itembutton_border);
        loadMore.setOnClickListener(this);

        cityBand.setOnClickListener(this);
        tempBand.setOnClickListener(this);
        strongBand.setOnClickListener(this);
        chinaBand.setOnClickListener(this);
        mStory.setOnClickListener(this);
        mBiaoyan.setOnClickListener(this);
        mDance.setOnClickListener(this);
        mDiy.setOnClickListener(this);
        mDraw.setOnClickListener(this);
        mKnowlage.setOnClickListener(this);
        mMusic.setOnClickListener(this);
        mNicedone.setOnClickListener(this);
        mPhoto.setOnClickListener(this);
        mQiyue.setOnClickListener(this);
        mSing.setOnClickListener(this);
        mSport.setOnClickListener(this);
        mTalk.setOnClickListener(this);
        mWork.setOnClickListener(this);
        mChina.setOnClickListener(this);

        // Banner indicator dots; the three of them match setBannerYuanColor's modulo-3 cases.
        banYuan1 = (ImageView)view.findViewById(R.id.banYuan1);
        banYuan2 = (ImageView)view.findViewById(R.id.banYuan2);
        banYuan3 = (ImageView)view.findViewById(R.id.banYuan3);

    }

    /**
     * 轮播图点击监听
     */
    private void initBanner() {

        bannerImgVp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the tile cases differ only in the classid and title
        // extras passed to TaskSortActivity.
        switch (v.getId()) {
            //分享
            case R.id.btn_title_right:
                umShareServices.shareAPP();
                break;
            //查看更多
            case R.id.ll_itembutton_border:
                // Viewing more tasks requires a login; otherwise a toast is shown and the login
                // screen opens.
                if (userInfo.isLogin()) {
                    // This local intent shadows the field, which the other cases use.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TaskCenterActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.shortToast(getActivity(), "请先登录！");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActivityLogin.class);
                    startActivity(intent);
                }

                break;

            case R.id.ll_home_cityband:
                intent = new Intent();
                intent.putExtra("band", "city");
                intent.setClass(getActivity(), BandCitySelectActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_tempband:
                intent = new Intent();
                intent.setClass(getActivity(), CampusStyleActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_strongband:

                // Logged-in users go to WalletActivity with a title extra; everyone else goes to
                // ChildCityActivity, with no login prompt.
                if (userInfo.isLogin()) {
                    intent = new Intent();
                    intent.putExtra("TITLE_NAME", "  童乐城");
                    intent.setClass(getActivity(), WalletActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    intent.setClass(getActivity(), ChildCityActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.ll_home_chinaband:
                intent = new Intent();
                intent.putExtra("band", "chinarank");
                intent.setClass(getActivity(), EntranceForFirmActivity.class);
                startActivity(intent);
                break;


            // classid is passed as a string together with the title TaskSortActivity should
            // display.
            case R.id.ll_home_story:
                intent = new Intent();
                intent.putExtra("classid", "6");
                intent.putExtra("title", "故事");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_talk:
                intent = new Intent();
                intent.putExtra("classid", "12");
                intent.putExtra("title", "诗文");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_sing:
                intent = new Intent();
                intent.putExtra("classid", "5");
                intent.putExtra("title", "唱歌");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_dance:
                intent = new Intent();
                intent.putExtra("classid", "14");
                intent.putExtra("title", "舞蹈");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_draw:
                intent = new Intent();
                intent.putExtra("classid", "13");
                intent.putExtra("title", "书画");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_photo:
                intent = new Intent();
                intent.putExtra("classid", "11");
                intent.putExtra("title", "摄影");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_sport:
                intent = new Intent();
                intent.putExtra("classid", "15");
                intent.putExtra("title", "运动");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_diy:
                intent = new Intent();
                intent.putExtra("classid", "1");
                intent.putExtra("title", "DIY");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_nicedone:
                intent = new Intent();
                intent.putExtra("classid", "8");
                intent.putExtra("title", "品德");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_music:
                intent = new Intent();
                intent.putExtra("classid", "10");
                intent.putExtra("title", "曲艺");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_qiyue:
                intent = new Intent();
                intent.putExtra("classid", "9");
                intent.putExtra("title", "器乐");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_biaoyan:
                intent = new Intent();
                intent.putExtra("classid", "4");
                intent.putExtra("title", "感悟");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_home_china:
                intent = new Intent();
                intent.putExtra("classid", "17");
                intent.putExtra("title", "中华文化");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_home_konwlage:
                intent = new Intent();
                intent.putExtra("classid", "16");
                intent.putExtra("title", "知识");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_home_work:
                intent = new Intent();
                intent.putExtra("classid", "7");
                intent.putExtra("title", "劳动");
                intent.setClass(getActivity(), TaskSortActivity.class);
                startActivity(intent);
                break;
            // The cast on the next line requires the host activity to be MainActivity; any other
            // host throws ClassCastException here.
            case R.id.iv_fragmenthomt_ad:
                ((MainActivity) getActivity()).jumpToMore();
                break;
        }
    }

    /**
     * 获取任务数据
     */
    public void loadData() {

        // Unlike getPlayPic, no cache expiry is configured here.
        HttpUtils http = new HttpUtils();
        http.configTimeout(8000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        // Requests the home page task data with count=20 from makeParams.
        http.send(HttpRequest.HttpMethod.GET, "https://www.youth-app.example/index.php/port/dajiekou/homepage", makeParams(), new RequestCallBack<String>() {

            // On failure no adapter is attached, so the list stays empty.
            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                Gson json = new Gson();
                // The reply is parsed into TaskMapBean, and the data map's task entry is treated
                // as a list of string maps through an unchecked raw cast.
                TaskMapBean taskMapBean = json.fromJson(arg0.result, TaskMapBean.class);
                List<Map<String, String>> taskList = (List) taskMapBean.getData().get("task");
                tlbList = new ArrayList<TaskListBean>();
                // Each map is copied into a new TaskListBean by Map2BeanUtil; tlbList is replaced,
                // not appended to, so a repeated load keeps only the newest tasks.
                for (int i = 0; i < taskList.size(); i++) {
                    tlb = new TaskListBean();
                    Map2BeanUtil.map2Bean(taskList.get(i), tlb);
                    tlbList.add(tlb);
                }
                // Sets the same adapter object again, which makes the list rebuild its rows from
                // the new tlbList.
                initListView();
            }
        });
    }

    //获取添加参数
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("count", "20");
        return params;
    }

    private RequestParams makeBannerParams() {

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("class_id", "8");
        return params;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 位置0为列表头，任务之后为列表尾
        if (position == 0 || position > tlbList.size()) {
        } else {
            intent = new Intent();
            // Example: with 20 tasks, position 0 is the header, positions 1 to 20 map to tlbList
            // indices 0 to 19, and position 21 is the footer, which the check above ignores.
            intent.putExtra("taskid", tlbList.get(position - 1).getTaskid());
            intent.setClass(getActivity(), TaskDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 自定义适配器
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per task; the ListView adds the header and footer itself, so they are not
            // counted here.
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
            // A recycled row already carries its Holder in its tag, so the view lookups happen
            // only when a row is first inflated.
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
            // Here position counts tasks only, starting from 0, because the ListView's header
            // wrapper removes the header offset before calling this adapter.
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

    /**
     * 自定义ViewPager
     */
    public class MyViewPager extends ViewPager {

        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyViewPager(Context context) {
            super(context);
        }

        /**
         * Example for the fixed height below: a 1080-pixel-wide screen gives a banner 329 pixels
         * tall, since 1080 × 0.305 = 329.4, rounded.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > height) {
                    height = h;
                }
            }
            // 高度固定为屏幕宽度的0.305倍
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(displayWidth * 0.305f), MeasureSpec.EXACTLY);

            // Width is forced to exactly the screen width, so the banner spans the screen whatever
            // spec its parent passes.
            super.onMeasure(MeasureSpec.makeMeasureSpec(FragmentHome.displayWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }


    }

    /**
     * 自定义轮播图适配器
     */
    private class ImageAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            // A near-endless page count lets the banner keep moving forward; instantiateItem maps
            // every position back onto the real images by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page view once the pager no longer keeps it near the current page.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Example: with 3 URLs, position 7 gives image index 1. imgUrls is never empty here,
            // because loadPlayPic runs only after at least one URL has been added.
            int i = position % imgUrls.size();
            // Java's % keeps the sign of the left operand, so a negative position is shifted back
            // into the range 0 to size minus 1.
            if (i < 0) {
                i = i + imgUrls.size();
            }
            // The root element of img_item must be an ImageView for this cast to succeed.
            final ImageView imageView = (ImageView) inflater.inflate(R.layout.img_item, null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            ViewParent vp = imageView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(imageView);
            }

            // Universal Image Loader fetches and shows the picture asynchronously with the shared
            // display options.
            ImageLoader.getInstance().displayImage(imgUrls.get(i), imageView,
                    ImageLoaderUtils.showPicOptions);
            container.addView(imageView);

            // Click routing uses the image index, not the raw pager position.
            final int finalPosition = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Example: with 4 images, page 7 has index 3, and 3 % 3 = 0, so it opens
                    // ChannelActivity; indices 1 and 4 call jumpToMore, and indices 2 and 5 open
                    // NextToApplyActivity with fixed id, title and URL extras.
                    if (finalPosition % 3 == 0) {
                        intent = new Intent();
                        intent.setClass(getActivity(), ChannelActivity.class);
                        getActivity().startActivity(intent);
                    } else if (finalPosition % 3 == 1) {
                        ((MainActivity) getActivity()).jumpToMore();
                    } else if (finalPosition % 3 == 2) {
                        intent = new Intent(getActivity(), NextToApplyActivity.class);
                        intent.putExtra("id", "5");
                        intent.putExtra("name_title", "体能冬令营");
                        intent.putExtra("url_activity", "http://www.youth-app.example/webapp/web/hx.html");
                        startActivity(intent);
                    }
                }
            });
            return imageView;

        }

    }

    //设置轮播图小圆圈颜色
    private void setBannerYuanColor(int position) {
        // Example: pager position 4 gives 4 % 3 = 1, which lights the second dot. A negative
        // position keeps its sign under Java's %, matches no branch and leaves the dots as they
        // were.
        if (position % 3 == 0) {
            banYuan1.setBackgroundResource(R.drawable.yuan_yellow);
            banYuan2.setBackgroundResource(R.drawable.yuan_white);
            banYuan3.setBackgroundResource(R.drawable.yuan_white);
        } else if (position % 3 == 1) {
            banYuan1.setBackgroundResource(R.drawable.yuan_white);
            banYuan2.setBackgroundResource(R.drawable.yuan_yellow);
            banYuan3.setBackgroundResource(R.drawable.yuan_white);
        } else if (position % 3 == 2) {
            banYuan1.setBackgroundResource(R.drawable.yuan_white);
            banYuan2.setBackgroundResource(R.drawable.yuan_white);
            banYuan3.setBackgroundResource(R.drawable.yuan_yellow);
        }
    }
}
