/*
 * Shows the fair-classroom intro screen. It has a back control and one entry that opens
 * CourseVideoSortActivity for a fixed category.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellevex.juniorstrong.R;

/**
 * 公平课堂：说明与课程分类入口
 */
public class EquitableTaxationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equitable_taxation);
        ((TextView) findViewById(R.id.tv_title_text)).setText("公平课堂");
        findViewById(R.id.ll_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_equitable_course).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes category id "1" and its display name as the sort_id and sort_name extras.
                Intent intent = new Intent(EquitableTaxationActivity.this, CourseVideoSortActivity.class);
                intent.putExtra("sort_id", "1");
                intent.putExtra("sort_name", "公平课程");
                startActivity(intent);
            }
        });
    }
}
