/*
 * Shows short toasts for a failed or successful server call, with a fixed message or, in the
 * two-argument overloads, the caller's own text.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void faile(Context context){
		Toast.makeText(context, "访问服务器失败", Toast.LENGTH_SHORT).show();
	}
	
	public static void faile(Context context ,String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static void success(Context context){
		Toast.makeText(context, "访问服务器成功", Toast.LENGTH_SHORT).show();
	}
	
	public static void success(Context context ,String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
}
