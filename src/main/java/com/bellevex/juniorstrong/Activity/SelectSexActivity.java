/*
 * Lets the user pick one of three sex options: each of the three layouts registers this activity
 * as its click listener, and onClick maps the clicked id to a code ("0", "1" or "2"), passes it
 * with the field name "sex" and the path "account/update_profile2" to ModifyUtil.modify, then
 * closes the screen.
 */
package com.bellevex.juniorstrong.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ModifyUtil;

public class SelectSexActivity extends BaseActivity {

    private LinearLayout llMan;
    private LinearLayout llWoman;
    private LinearLayout llSecret;

    /**
     * Field name passed to ModifyUtil.modify; the three strings below are the values that can go
     * with it.
     */
    private String port = "sex";
    private String man = "0";
    private String woman = "1";
    private String secret = "2";
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llbtn_selectsex_man:
                ModifyUtil.modify(this,"account/update_profile2",port,man);
                // The screen closes right after modify is called, without waiting on any result it
                // may report.
                finish();
            break;
            case R.id.llbtn_selectsex_woman:
                ModifyUtil.modify(this,"account/update_profile2",port,woman);
                finish();
            break;
            case R.id.llbtn_selectsex_secret:
                ModifyUtil.modify(this,"account/update_profile2",port,secret);
                finish();
            break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, since Android throws if a feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_selectsex);
        // initViews must run before initDatas, which sets listeners on the views it looks up; the
        // reverse order would hit null fields.
        initViews();
        initDatas();
    }
    private void initViews() {
        llMan = (LinearLayout) findViewById(R.id.llbtn_selectsex_man);
        llWoman = (LinearLayout) findViewById(R.id.llbtn_selectsex_woman);
        llSecret = (LinearLayout) findViewById(R.id.llbtn_selectsex_secret);
    }

    private void initDatas() {
        llMan.setOnClickListener(this);
        llWoman.setOnClickListener(this);
        llSecret.setOnClickListener(this);
    }
}
