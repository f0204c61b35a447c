/*
 * Reports connectivity: getInternet asks ConnectivityManager for the active network and returns
 * its availability, or false when no network is active.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetTools {
	
	public static boolean getInternet(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean boolen = false;
        if(ni != null){
        	boolen=ni.isAvailable();
        }

		return boolen;
	}
}
