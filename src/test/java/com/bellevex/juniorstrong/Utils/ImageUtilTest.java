/*
 * Checks, with the app's Robolectric test setup, that ImageUtil.getBmpFromNet gives a bitmap for a
 * stored upload and null for a missing one. It also checks that a "连接失败" toast then appears.
 */
package com.bellevex.juniorstrong.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bellevex.juniorstrong.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class ImageUtilTest extends AppTest {

    @Test
    public void aPictureComesBackOnceLoadedAndAMissingOneGivesNothing() {
        Context context = RuntimeEnvironment.getApplication();
        assertNotNull(ImageUtil.getBmpFromNet(Store.UPLOADS + "sch1.png", context));
        assertNull(ImageUtil.getBmpFromNet(Store.UPLOADS + "none.png", context));
        // waitFor is given the condition that some toast has been shown, so the text is read only
        // once one exists.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
    }
}
