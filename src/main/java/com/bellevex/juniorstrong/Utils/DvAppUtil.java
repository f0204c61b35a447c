/*
 * Returns the resources' DisplayMetrics, from which callers read density and pixel sizes.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** 屏幕参数 */
public class DvAppUtil {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
