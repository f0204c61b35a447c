/*
 * Static wrappers that pass tag and message directly to android.util.Log at the verbose, info and
 * error levels.
 */
package com.bellevex.juniorstrong.Utils;

import android.util.Log;

/** 日志工具 */
public class LogTools {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
