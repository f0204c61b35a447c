/*
 * Shows the static user agreement screen with the shared title bar, whose left area closes it.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellevex.juniorstrong.R;

/**
 * 用户协议
 */
public class UserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        ((TextView) findViewById(R.id.tv_title_text)).setText("用户协议");
        // The left area of the title bar acts as back: finish() returns to the previous screen.
        findViewById(R.id.ll_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
