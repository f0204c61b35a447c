/*
 * Builds a two-page pager screen: a FragmentFound page and a FragmentSquare page in a ViewPager,
 * kept in step with two radio buttons. onCreateView inflates the layout, then runs initData before
 * initViews, because initViews adds buttons to the list initData creates and the adapter reads
 * fragmentList. Checking a button moves the pager, and swiping the pager checks the matching
 * button through onPageSelected. Both lists must therefore hold their entries in the same order,
 * with index 0 for the first page and 1 for the second.
 */
package com.bellevex.juniorstrong.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellevex.juniorstrong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 *
 */
public class Fragment4 extends Fragment implements ViewPager.OnPageChangeListener{

    /**
     * Created once per Fragment4 and added to fragmentList in initData; that order fixes them as
     * page 0 and page 1.
     */
    private FragmentFound fHot = new FragmentFound();	//热门
    private FragmentSquare fSquare = new FragmentSquare();	//广场

    private ViewPager vpager;
    private RadioGroup mRg;
    private RadioButton rbHot;
    private RadioButton rbNew;
    private List<Fragment> fragmentList;
    private List<RadioButton> rbtnList;
    private View view;
    public Fragment4() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_taskcenter, container, false);
        initData();
        initViews();
        return view;
    }
    private void initViews() {
        vpager = (ViewPager) view.findViewById(R.id.vp_found_mainvp);
        mRg = (RadioGroup) view.findViewById(R.id.rg_found_group);
        rbHot = (RadioButton) view.findViewById(R.id.rb_found_hot);
        rbNew = (RadioButton) view.findViewById(R.id.rb_found_new);
        rbHot.setText("热门");
        rbNew.setText("广场");
        // 主界面已有标题栏，隐藏布局自带的
        ((View) view.findViewById(R.id.tv_title_text).getParent()).setVisibility(View.GONE);
        rbtnList.add(rbHot);
        rbtnList.add(rbNew);

        // Maps a checked button to a page index. Ids other than the two buttons fall through and
        // leave the page unchanged.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_found_hot:
                        vpager.setCurrentItem(0);
                        break;
                    case R.id.rb_found_new:
                        vpager.setCurrentItem(1);
                        break;
                }
            }
        });
        // Child fragment manager because the pages are nested inside this fragment rather than the
        // activity.
        vpager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
        // With only two pages, a limit of 2 keeps both attached when either is offscreen.
        vpager.setOffscreenPageLimit(2);
        vpager.setCurrentItem(0);
        // Checking the first button also fires the group listener, which calls setCurrentItem(0)
        // again on the page already shown.
        rbtnList.get(0).setChecked(true);
        // Registered after the initial selection, so the setup above does not call onPageSelected.
        vpager.setOnPageChangeListener(this);
    }
    private void initData() {
        rbtnList = new ArrayList<RadioButton>();
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(fHot);
        fragmentList.add(fSquare);
    }
    //ViewPager界面适配器
    public class MyViewPagerAdapter extends FragmentPagerAdapter {


        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentList.get(arg0);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes notifyDataSetChanged rebuild every page instead of
            // keeping existing ones.
            return POSITION_NONE;
        }
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    @Override
    public void onPageSelected(int arg0) {
        // The page index is used directly as an index into rbtnList, so a page without a matching
        // button would throw. Checking the button then fires the group listener, which selects the
        // page that is already current.
        rbtnList.get(arg0).setChecked(true);
    }

}
