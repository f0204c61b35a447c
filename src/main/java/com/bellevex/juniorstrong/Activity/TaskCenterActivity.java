/*
 * Hosts two fragments, a teacher task page and a teacher speak page, in a ViewPager kept in step
 * with a two-button RadioGroup under a task center title bar. initData builds the radio button and
 * fragment lists, and initViews then fills the button list and attaches the adapter and both
 * listeners. Checking a button moves the pager to its page, and swiping to a page checks the
 * matching button, so index 0 and index 1 mean the same tab in both lists.
 */
package com.bellevex.juniorstrong.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellevex.juniorstrong.Fragment.FragmentTeacherSpeak;
import com.bellevex.juniorstrong.Fragment.FragmentTeacherTask;
import com.bellevex.juniorstrong.R;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private LinearLayout llBack;
    private ViewPager vpager; //用于横向滑动的看板
    private RadioGroup mRg; //单选的group
    private RadioButton rbHot; //选项1
    private RadioButton rbNew; //选项2
    private List<RadioButton> rbtnList; //选项的列表
    private List<Fragment> fragmentList; //fragment列表
    private FragmentTeacherTask fTask = new FragmentTeacherTask(); //老师任务
    private FragmentTeacherSpeak fSpeak = new FragmentTeacherSpeak(); //老师说
    private ImageView ivTitle; //标题处的图标
    private TextView tvTitle; //标题名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskcenter);
        // initData has to come before initViews, which adds to rbtnList and hands fragmentList to
        // the adapter.
        initData();
        initViews();
        // These title views are only looked up inside initViews, so these lines must follow it.
        ivTitle.setVisibility(View.GONE);
        tvTitle.setText("任务中心");
        llBack.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        vpager = (ViewPager) findViewById(R.id.vp_found_mainvp);
        mRg = (RadioGroup) findViewById(R.id.rg_found_group);
        rbHot = (RadioButton) findViewById(R.id.rb_found_hot);
        rbNew = (RadioButton) findViewById(R.id.rb_found_new);
        //标题栏的初始化
        ivTitle = (ImageView) findViewById(R.id.iv_title_image);
        tvTitle = (TextView) findViewById(R.id.tv_title_text);
        llBack= (LinearLayout) findViewById(R.id.ll_title_left); //返回按钮
        llBack.setOnClickListener(this);
        //radio组的初始化
        rbtnList.add(rbHot);
        rbtnList.add(rbNew);
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_found_hot:
                        vpager.setCurrentItem(0);
                        break;
                    case R.id.rb_found_new:
                        vpager.setCurrentItem(1);
                        break;
                }
            }
        });
        vpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // With only two pages, a limit of 2 keeps both fragments alive while the other page is
        // shown.
        vpager.setOffscreenPageLimit(2);
        vpager.setCurrentItem(0);
        // Checking the first button fires onCheckedChanged, which sets page 0 again; the page
        // listener is attached only after this.
        rbtnList.get(0).setChecked(true);
        vpager.setOnPageChangeListener(this);

    }

    private void initData() {
        rbtnList = new ArrayList<RadioButton>();
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(fTask);
        fragmentList.add(fSpeak);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button fires onCheckedChanged, which asks the pager for the page already
        // showing.
        rbtnList.get(position).setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_title_left:
                // The single case ends the switch, so no break is needed.
                finish();
        }
    }

    /**
     * Serves pages straight from fragmentList, so page positions line up with rbtnList.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-add every page whenever the adapter is
            // notified of a change.
            return POSITION_NONE;
        }
    }
}
