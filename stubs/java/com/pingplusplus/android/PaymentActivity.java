// Stand-in for Ping++ PaymentActivity: answers pay_result "fail" at once; nothing is paid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail")
                .putExtra("error_msg", "channel_returns_fail").putExtra("extra_msg", ""));
        finish();
    }
}
