/*
 * Checks that two taps on the code button before the first reply start a single countdown. After
 * both toasts and three more seconds, the number on the button must still be at least 59 minus the
 * whole seconds that have passed.
 */
package com.bellevex.juniorstrong.Activity;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivity2Test extends AppTest {

    @Test
    public void aSecondTapBeforeTheCodeArrivesCountsDownOnce() {
        RegisterActivity2 r = open(RegisterActivity2.class);
        ((EditText) r.findViewById(R.id.et_register_userid)).setText("13900000009");
        TextView code = (TextView) r.findViewById(R.id.accessCodeBtn);
        long start = System.currentTimeMillis();
        code.performClick();
        code.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        settle(3000);
        long seconds = (System.currentTimeMillis() - start) / 1000;
        // The button shows a number followed by a seconds suffix, which is stripped off before
        // parsing.
        int shown = Integer.parseInt(code.getText().toString().replace("秒", "").trim());
        // one countdown: a second a tick, and at most one tick of the countdown the second reply replaced
        assertTrue(code.getText() + " after " + seconds + "s", shown >= 59 - seconds);
    }
}
