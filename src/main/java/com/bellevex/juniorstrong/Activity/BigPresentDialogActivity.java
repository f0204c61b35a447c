/*
 * Shows a gift-package dialog with a countdown and a shaking gift image, positioned from
 * MainActivity's display size. onCreate reads the extras and counts down toward end_time when the
 * package is open, or toward start_time otherwise. Tapping the gift either opens GiftActivity with
 * the package id and gift count or shows a not-yet-open toast, and in both cases the dialog
 * closes. Tapping the background also closes it, and onDestroy stops the countdown.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.AnimationUtil;
import com.bellevex.juniorstrong.Utils.CountdownUtils;
import com.bellevex.juniorstrong.Utils.MyPackageUtil;

public class BigPresentDialogActivity extends Activity{

    private TextView adver_name;
    private TextView adver_time;
    private LinearLayout adver_style;
    private ImageView gift_present;
    private RelativeLayout mainView;
    private String num,package_id;
    private CountdownUtils countdownUtils;

    private MyPackageUtil packageUtil;

    AnimationUtil util = new AnimationUtil();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_present_dialog);


        countdownUtils = new CountdownUtils();

        adver_name = (TextView) findViewById(R.id.adver_name);
        adver_time = (TextView) findViewById(R.id.adver_time);

        adver_style = (LinearLayout) findViewById(R.id.adver_style);

        // The box is 80% of the display width and is offset 10% from the left, which centres it;
        // on a 1080-pixel width that is 864 wide at x 108. The top edge sits at 56% of the display
        // height, e.g. 1075.2 on 1920.
        adver_style.setLayoutParams(new RelativeLayout.LayoutParams((int) (MainActivity.displayWidth * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT));
        adver_style.setX(MainActivity.displayWidth * 0.1f);
        adver_style.setY(MainActivity.displayHeight * 0.56f);

        packageUtil = new MyPackageUtil();

        findViewById(R.id.mainView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        package_id = bundle.getString("package_id");
        adver_name.setText(bundle.getString("adver"));
        num = bundle.getString("gift_num");
        // Declared final so the click listener can read it; the same flag picks the countdown
        // target and the click outcome.
        final boolean isopenning = bundle.getBoolean("isopenning");

        if (isopenning)
            countdownUtils.startCountdown(this, adver_time, bundle.getString("end_time"), "后结束", "已结束!");
        else
            countdownUtils.startCountdown(this, adver_time, bundle.getString("start_time"), "后领取","点击领取!");

        gift_present = (ImageView) findViewById(R.id.gift_present);
        gift_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The open state comes from the isopenning extra, not from the countdown, so this
                // branch does not change while the dialog is shown.
                if (isopenning) {
                    Intent intent = new Intent(BigPresentDialogActivity.this, GiftActivity.class);
                    intent.putExtra("package_id", package_id);
                    intent.putExtra("gift_num", num);
                    startActivity(intent);
                    finish();
                }
                else {
                    Toast.makeText(BigPresentDialogActivity.this,"礼包还未开始领取！",Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        util.startShakeAnim(this, gift_present);

        getActionBar().hide();
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before super.onDestroy, so it no longer updates adver_time once
        // the activity goes away.
        countdownUtils.stopCountdown();
        super.onDestroy();
    }
}
