/*
 * Returns true only when there is an active network and its type is Wi-Fi; no connection or a
 * mobile connection gives false.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 当前是否连接 WiFi */
public class IsWifi {
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
