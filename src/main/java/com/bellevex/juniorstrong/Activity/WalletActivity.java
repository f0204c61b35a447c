/*
 * Shows income and expenses as two swipeable fragment pages, kept in step with two radio buttons.
 * The RadioGroup listener moves the ViewPager to page 0 or 1. onPageSelected checks the matching
 * button, so a tap or a swipe updates the other control. The title comes from the caller's
 * TITLE_NAME extra.
 */
package com.bellevex.juniorstrong.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellevex.juniorstrong.Fragment.FragmentExpensesList;
import com.bellevex.juniorstrong.Fragment.FragmentIncomeList;
import com.bellevex.juniorstrong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包：收入、支出两页
 */
public class WalletActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager vpager;
    /**
     * rbtnList and fragmentList are parallel: index 0 is income and 1 is expenses, matching the
     * ViewPager positions.
     */
    private List<RadioButton> rbtnList = new ArrayList<RadioButton>();
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ((TextView) findViewById(R.id.tv_title_text)).setText(getIntent().getStringExtra("TITLE_NAME"));
        findViewById(R.id.ll_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fragmentList.add(new FragmentIncomeList());
        fragmentList.add(new FragmentExpensesList());
        rbtnList.add((RadioButton) findViewById(R.id.rb_wallet_income));
        rbtnList.add((RadioButton) findViewById(R.id.rb_wallet_expenses));
        vpager = (ViewPager) findViewById(R.id.vp_wallet_mainvp);
        ((RadioGroup) findViewById(R.id.rg_wallet_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the income button maps to page 1.
                vpager.setCurrentItem(checkedId == R.id.rb_wallet_income ? 0 : 1);
            }
        });
        vpager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        // The adapter is already set here, so the group listener this fires can move the pager to
        // page 0.
        rbtnList.get(0).setChecked(true);
        vpager.setOnPageChangeListener(this);
    }

    /**
     * Serves pages straight from fragmentList, so page count and order follow that list.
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
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button fires the group listener, which asks for the page already shown, so
        // the two listeners do not keep calling each other.
        rbtnList.get(position).setChecked(true);
    }
}
