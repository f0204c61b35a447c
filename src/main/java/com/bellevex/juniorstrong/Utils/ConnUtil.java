/*
 * Performs the launch-time credential check against the server. splashLogin starts a thread that
 * POSTs a body built by makeParams, whose only field is a hash of the token held in userInfo. The
 * JSON reply is parsed as a LoginBean. A code of 200 copies the profile fields from its data map
 * into userInfo and marks it logged in, and any other code marks it logged out. userInfo is the
 * shared state here: its token is read when the request is built, and the outcome is written back
 * to it only once the response arrives.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.bean.LoginBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.Map;

public class ConnUtil {

    /**
     * Taken from UserInfo.sharedUserInfo() once, when the class loads, and kept; the request reads
     * its token from it and the response writes the profile into it.
     */
    private static UserInfo userInfo = UserInfo.sharedUserInfo();

    /**
     * 进入应用时的自动登录
     *
     * @param context 上下文对象
     */
    public static void splashLogin(final Context context) {
        /**
         *  开始新的子线程，与服务器进行联系
         */
        new Thread() {
            // splashLogin returns at once; the login result appears later, in userInfo and as a
            // toast, so a caller cannot read the outcome from userInfo right after calling.
            public void run() {

                HttpUtils http = new HttpUtils();
                /*http请求的一些基本设置*/
                http.configTimeout(20000);      //设置超时时间
                http.configRequestThreadPoolSize(10);     //可以同时访问网络的线程个数
                http.configResponseTextCharset("UTF-8");    //设置返回文本编码
                /*发送POST请求*/
                http.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/account/verify_credentials",  /* 类型方法：POST,向服务器发送数据的类型地址*/
                        makeParams(),           /*定义私有方法，添加请求参数，返回值为RequestParams类型*/
                        new RequestCallBack<String>() {  /*监听网络信息的返回*/

                            public void onFailure(HttpException exception, String message) {  /*请求失败的回调方法*/
                                // A transport failure, such as passing the 20000 ms timeout
                                // configured above, leaves userInfo untouched, whereas the non-200
                                // branch below clears the login flag.
                                Toast.makeText(context, "shibai--> " + message, Toast.LENGTH_SHORT).show();
                            }
                            public void onSuccess(ResponseInfo<String> responseInfo) {  /*请求成功的回调方法*/
                                /**
                                 * 处理数据，放入userInfo中
                                 */
                                Gson json = new Gson();
                                // The body must be JSON matching LoginBean; Gson throws here,
                                // inside the callback, if it is not.
                                LoginBean registerInfor = json.fromJson(responseInfo.result, LoginBean.class);//解析Json格式为上面的注册类结构（这里为LoginBean）
                                if (registerInfor.getCode() == 200) {     /*如果返回码值为200(返回数据存在)*/
                                    // The unchecked cast assumes data arrived as a JSON object of
                                    // strings; any key the reply omits sets the matching profile
                                    // field to null.
                                    Map<String, String> Map1 = (Map<String, String>) registerInfor.getData();
                                    Toast.makeText(context, registerInfor.getMessage(), Toast.LENGTH_SHORT).show();
                                    userInfo.setName(Map1.get("name"));
                                    userInfo.setLogin(true);
                                    userInfo.setNichen(Map1.get("nichen"));
                                    userInfo.setAge(Map1.get("age"));
                                    userInfo.setSex(Map1.get("sex"));
                                    userInfo.setCity(Map1.get("city"));
                                    userInfo.setLogo(Map1.get("logo"));
                                    userInfo.setEmail(Map1.get("email"));
                                    userInfo.setQianm(Map1.get("qianm"));
                                    userInfo.setQq(Map1.get("qq"));
                                    userInfo.setZanhits(Map1.get("zanhits"));
                                    userInfo.setVip(Map1.get("vip"));
                                    userInfo.setTel(Map1.get("tel"));
                                } else {             /*否则*/
                                    // Any code other than 200 resets the login flag, so a rejected
                                    // token leaves the user logged out.
                                    ToastUtil.makeToast(context, registerInfor.getMessage() + "splash 失败");
                                    userInfo.setLogin(false);
                                }
                            }
                        });
            }
        }.start();
    }

    /**
     * 添加请求的参数
     *
     * @return 返回从请求参数
     */
    private static RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // The token is sent as the MD5 of the stored token followed by a fixed suffix; ModifyUtil
        // builds the same value, so both places must change together.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        return params;
    }
}
