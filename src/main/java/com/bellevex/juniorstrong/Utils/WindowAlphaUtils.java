/*
 * Sets the alpha of the whole window. Values above 1 count as percent, so 50 becomes 0.5, while
 * 0.5 and 1 are used as given.
 */
package com.bellevex.juniorstrong.Utils;

import android.app.Activity;
import android.view.WindowManager;

/** 设置窗口透明度（大于 1 的值按百分比） */
public class WindowAlphaUtils {
    public static void backgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha > 1 ? bgAlpha / 100f : bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
