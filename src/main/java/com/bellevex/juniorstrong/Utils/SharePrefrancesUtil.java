/*
 * Persists the login flag, the user id and the password, each in its own private preferences file
 * named after its key: Login, userId and passWord. The save methods commit synchronously, and the
 * getters fall back to false, 0 and null when nothing has been saved.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefrancesUtil {
    //保存登录标记
    public static void saveLoginTag(Context context,boolean isLogin){
        SharedPreferences sp=context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        // commit blocks until the value is written, so a getLoginTag call made right afterwards
        // sees the new value.
        sp.edit().putBoolean("Login",isLogin).commit();
    }
    //获取登录标记
    public static boolean getLoginTag(Context context){
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("Login", false);
    }
    //保存用户ID
    public static void savaUserId(Context context,int userId){
        SharedPreferences sp=context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        sp.edit().putInt("userId", userId).commit();
    }
    //获取用户的ID
    public static int getUserId(Context context){
        // 0 is also the default, so a saved id of 0 cannot be told apart from no saved id.
        return context.getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
    }
    //保存用户密码
    public static void savePassword(Context context,String passWord){
        SharedPreferences sp= context.getSharedPreferences("passWord", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sp.edit();
        editor.putString("passWord",passWord);
        editor.commit();

    }
    //获取用户密码
    public static String getPassword(Context context){
        return context.getSharedPreferences("passWord", Context.MODE_PRIVATE).getString("passWord", null);
    }
}
