/*
 * Shows a fixed layout only. It reads no intent extras and sets no result for its caller.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.bellevex.juniorstrong.R;

public class PayByOverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_by_over);
    }
}
