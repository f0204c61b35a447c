/*
 * Reads and writes boolean and string values in the private preferences file named config. Every
 * method lazily fetches that file from the first Context it receives and caches it in a static
 * field, so all later calls use the same instance, whatever Context they pass.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 将数据将入SharePreference文件存储
 * 从SharePreference中取出对应key的值
 */
public class ShapreUtil {
    private static final String CONFIG = "config";

    private static SharedPreferences sharedPreferences;

    /**
     * The private constructor blocks instantiation; all access goes through the static methods.
     */
    private ShapreUtil() {

    }

    /**
     * 将 boolean 类型 写入sharepreference
     */
    public static void saveBooleanSP(Context context, String key, boolean value) {
        if (sharedPreferences == null){
            sharedPreferences = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread and returns only after the write
        // finishes.
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * sharePreference获取boolean类型
     */

    public static boolean getBooleanSp(Context context, String key, boolean value) {
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        // value is the default returned when the key is absent.
        return sharedPreferences.getBoolean(key, value);
    }
    /**
     * 将String类型写入sharepreference
     */
    public static void saveStringSP(Context context, String key, String value) {
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * sharePreference获取 String类型
     */

    public static String getStringSp(Context context, String key, String value) {
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }
}
