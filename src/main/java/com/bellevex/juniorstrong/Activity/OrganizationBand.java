/*
 * Shows an institution's page with two swipeable fragments and a title-bar button that shows and
 * changes the user's membership of that institution. onCreate reads the institution id and name,
 * then calls initData to build the pager, tab highlighting and a background HandlerThread, and
 * only then calls initInsLogBt, which posts its state query to that thread. The state reply sets
 * the button: state 0 opens a dialog whose name and class are posted as a join request. The join
 * reply is toasted through the main-thread handler, and then initInsLogBt runs again. Logged-out
 * users get a login button, and a RESULT_OK return from login reruns initInsLogBt.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.Fragment.FragmentSchoolVideo;
import com.bellevex.juniorstrong.Fragment.FragmentStudentList;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationBand extends FragmentActivity implements ViewPager.OnPageChangeListener{
    private LinearLayout mBack;
    private TextView tv_title_text;
    private RadioGroup mRg;
    private RadioButton mVideo, mStudents;
    private ViewPager vpager;
    /**
     * fragmentList and rbtnList are filled in the same order, so one pager position indexes both.
     * onPageSelected and the adapter depend on this.
     */
    private List<Fragment> fragmentList;
    private List<RadioButton> rbtnList;

    /**
     * Institution id from the school extra; sent as institution_id in both the state query and the
     * join request.
     */
    private String school_id;
    private UserInfo userInfo;
    private Button btn_title_right;
    private FragmentSchoolVideo fragmentSchoolVideo = new FragmentSchoolVideo();
    private FragmentStudentList fragmentStudentList = new FragmentStudentList();
    /**
     * Trimmed name and class typed into the join dialog, set on the worker thread just before each
     * join request. A blank value is left out of the request.
     */
    private String edt1 = null;
    private String edt2 = null;
    /**
     * The only what-code the main-thread handler acts on. Any other message passes through
     * handleMessage and shows nothing.
     */
    private final int TOAST_MESSAGE = 1;
    /**
     * Worker thread created in initData and quit in onDestroy. myHandler runs runnable1 and
     * runnable2 on it one at a time, in the order they were posted.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;
    private Runnable runnable2;
    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity, the main thread. Toasts requested from the join callback are shown there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TOAST_MESSAGE:
                    Toast.makeText(OrganizationBand.this,(CharSequence)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_band);
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        Intent in = getIntent();
        school_id = in.getStringExtra("school");
        mRg = (RadioGroup) findViewById(R.id.rg_personpage_radiogroup);
        mVideo = (RadioButton) findViewById(R.id.rb_personpage_video);
        mStudents = (RadioButton) findViewById(R.id.rb_personpage_concern);
        vpager = (ViewPager) findViewById(R.id.vp_personpage_mainvp);
        tv_title_text.setText(in.getStringExtra("ORG_NAME"));

        // initData must run first because it creates myHandler, which initInsLogBt posts to when
        // the user is logged in.
        initData();
        initInsLogBt();
    }
    /**
     * Rebuilds the title-bar button from the current session. It is called again after a join
     * reply and after a RESULT_OK return. Each call replaces runnable2 and issues a new state
     * query, or sets up the login prompt when there is no session.
     */
    private void initInsLogBt(){
        btn_title_right = (Button) findViewById(R.id.btn_title_right);
        userInfo = UserInfo.sharedUserInfo();
        if(userInfo.isLogin()){
            runnable2 = new Runnable() {
                @Override
                public void run() {
                    HttpUtils http = new HttpUtils();
                    http.configTimeout(8000);
                    http.configRequestThreadPoolSize(10);
                    http.configCurrentHttpCacheExpiry(0);
                    http.configResponseTextCharset("UTF-8");
                    // Query failures are ignored, so the button keeps its layout text until a
                    // successful reply arrives.
                    http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/institution/sch_state", makeParams(), new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException exception, String message) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // Only code 200 changes the button. State 0 offers to join, states
                                // 1 and 2 show fixed labels and make the button unclickable, and
                                // any other state changes nothing.
                                if(jsonObject.getInt("code") == 200){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    int state =  data.getInt("state");
                                    switch (state){
                                        case 0 :
                                            btn_title_right.setText("我要加入");
                                            btn_title_right.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    LayoutInflater inflater = getLayoutInflater();
                                                    // The dialog view is rebuilt on every tap, so each
                                                    // dialog starts with empty name and class fields.
                                                    View layout = inflater.inflate(R.layout.dialog_insertband, (ViewGroup) findViewById(R.id.dialog));
                                                    final EditText editText1 = (EditText) layout.findViewById(R.id.etname);
                                                    final EditText editText2 = (EditText) layout.findViewById(R.id.etclass);
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrganizationBand.this);
                                                    builder.setTitle("申请信息")
                                                            .setView(layout)
                                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    // The join request is built and sent on the worker
                                                                    // thread. The dialog's text fields are read when
                                                                    // runnable1 runs there, not when the button is
                                                                    // tapped.
                                                                    runnable1 = new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            edt1 = editText1.getText().toString().trim();
                                                                            edt2 = editText2.getText().toString().trim();
                                                                            RequestParams params = new RequestParams();
                                                                            // Same token scheme as makeParams, MD5 of the
                                                                            // session token plus a fixed suffix, but sent as a
                                                                            // POST body parameter instead of a query string.
                                                                            params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
                                                                            params.addBodyParameter("institution_id", school_id);
                                                                            // For example, a typed name with the class left
                                                                            // blank sends token, institution_id and name only.
                                                                            if (!edt1.isEmpty()) {
                                                                                params.addBodyParameter("name", edt1);
                                                                            }
                                                                            if (!edt2.isEmpty()) {
                                                                                params.addBodyParameter("class", edt2);
                                                                            }
                                                                            HttpUtils http = new HttpUtils();
                                                                            http.configTimeout(20000);
                                                                            http.configRequestThreadPoolSize(10);
                                                                            http.configCurrentHttpCacheExpiry(0);
                                                                            http.configResponseTextCharset("UTF-8");

                                                                            http.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/institution/user_create1", params, new RequestCallBack<String>() {

                                                                                @Override
                                                                                public void onFailure(HttpException exception, String message) {
                                                                                }

                                                                                @Override
                                                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                                    try {
                                                                                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                                                        // Codes 200 and 400 both toast the server's message
                                                                                        // and refresh the button. Other codes, parse errors
                                                                                        // and network failures give the user no feedback.
                                                                                        if (jsonObject.getInt("code") == 200 || jsonObject.getInt("code") == 400) {
                                                                                            // The message travels through handler instead of
                                                                                            // calling Toast directly, so the toast is shown by
                                                                                            // the main-thread handler.
                                                                                            Message m = new Message();
                                                                                            m.what = TOAST_MESSAGE;
                                                                                            m.obj = jsonObject.getString("message");
                                                                                            handler.sendMessage(m);
                                                                                            //重新获取状态，改变btn
                                                                                            initInsLogBt();

                                                                                        }

                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                            });

                                                                        }
                                                                    };
                                                                    // Posting to myHandler queues the join request
                                                                    // behind any state query still waiting on the worker
                                                                    // thread.
                                                                    myHandler.post(runnable1);

                                                                }
                                                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            dialog.dismiss();
                                                        }
                                                    }).show();

                                                }
                                            });
                                            break;
                                        case 1:
                                            btn_title_right.setText("审核中");
                                            btn_title_right.setClickable(false);
                                            break;
                                        case 2:
                                            btn_title_right.setText("已加入");
                                            btn_title_right.setClickable(false);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            };
            // runnable2 only starts the asynchronous request. Posting it keeps the request setup
            // off the main thread.
            myHandler.post(runnable2);
        }else {
            // No session means no state to query. The button opens login instead, and
            // onActivityResult refreshes it when login returns RESULT_OK.
            btn_title_right.setText("去登录");
            btn_title_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrganizationBand.this, ActivityLogin.class);
                    // Request code 0 is never checked. onActivityResult looks only at resultCode,
                    // so any screen returning RESULT_OK refreshes the button.
                    startActivityForResult(intent, 0);
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the worker thread, and any runnable still queued on it does not
        // run.
        handlerThread.quit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login, or any other non-OK result, leaves the login button as it is.
        if(resultCode == RESULT_OK){
            initInsLogBt();
        }
    }
    /**
     * Builds the GET query for the state lookup: the hashed token and the institution id. It reads
     * userInfo, which initInsLogBt assigns before any call here.
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token",MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        params.addQueryStringParameter("institution_id", school_id);
        return params;
    }

    private void initData() {
        rbtnList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        fragmentList.add(fragmentSchoolVideo);
        fragmentList.add(fragmentStudentList);
        // Background looper thread that runs the posted request runnables in order, kept separate
        // from the main thread.
        handlerThread = new HandlerThread("SUBSTITUTE");//启动一个新线程
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());//让这些对线进入一个新消息队列中，排队执行
        rbtnList.add(mVideo);
        rbtnList.add(mStudents);
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_personpage_video:
                        // The group listener only adds a highlight. Removing the old one is left
                        // to onPageSelected, which fires when setCurrentItem changes the page.
                        mVideo.setBackgroundColor(getResources().getColor(R.color.transparent_30));
                        vpager.setCurrentItem(0);
                        break;
                    case R.id.rb_personpage_concern:
                        mStudents.setBackgroundColor(getResources().getColor(R.color.transparent_30));
                        vpager.setCurrentItem(1);
                        break;
                }
            }
        });

        vpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // A limit of 4 exceeds the two pages, so both fragments stay alive while the user switches
        // between them.
        vpager.setOffscreenPageLimit(4);
        // 设置当前为主页面
        vpager.setCurrentItem(0);
        // The group listener is already set, so checking the first button also runs it, which
        // highlights the video tab and selects page 0 again.
        rbtnList.get(0).setChecked(true);
        mVideo.setBackgroundColor(getResources().getColor(R.color.transparent_30));
        // 设置页面切换监听
        vpager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets both tabs to the plain colour first and then highlights only the selected
        // position. For example, swiping to position 1 checks the student tab and leaves the video
        // tab unhighlighted.
        clearColor();
        rbtnList.get(position).setChecked(true);
        rbtnList.get(position).setBackgroundColor(getResources()
                .getColor(R.color.transparent_30));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sets every tab in rbtnList back to the plain background. It is called before the selected
     * tab is highlighted.
     */
    public void clearColor() {
        for (RadioButton v : rbtnList) {
            v.setBackgroundColor(getResources().getColor(R.color.white1));
        }
    }

    // PagerAdapter
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from fragmentList, so position 0 is the video fragment and
            // position 1 is the student list.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place, so any
            // notifyDataSetChanged call recreates the pages.
            return PagerAdapter.POSITION_NONE;
        }

    }

}
