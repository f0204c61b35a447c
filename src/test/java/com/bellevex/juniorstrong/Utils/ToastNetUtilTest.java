/*
 * Checks that tapping yes on one ToastNetUtil warning toast does not make the next makeToast call
 * return true; both calls must give false.
 */
package com.bellevex.juniorstrong.Utils;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.bellevex.juniorstrong.AppTest;
import com.bellevex.juniorstrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ToastNetUtilTest extends AppTest {

    @Test
    public void aYesOnOneWarningIsNotTheAnswerToTheNext() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ToastNetUtil.makeToast(context, null));
        // Clicks the yes button inside the latest toast's own view, as a user answering the first
        // warning would.
        ShadowToast.getLatestToast().getView().findViewById(R.id.btn_toast_yes).performClick();
        assertFalse(ToastNetUtil.makeToast(context, null));
    }
}
