/*
 * Opens share panels and a login through the Umeng social library, all tied to the Context given
 * at construction, which must be an Activity because each of these methods casts it. The three
 * video methods share a page link built from the task id, with the logo as thumbnail, over the
 * same four platforms. They differ in the share text and in which screen's static share counter is
 * raised. A successful share sends a GET with the task id to a share-count endpoint, and only a
 * successful reply bumps that counter. shareAPP shares an app download link, and loginByWX starts
 * authorization and reports the outcome in toasts.
 */
package com.bellevex.juniorstrong.Utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.Activity.CompanyPersonPage;
import com.bellevex.juniorstrong.Activity.VideoDiaplayActivity;
import com.bellevex.juniorstrong.Fragment.FragmentSchoolVideo;
import com.bellevex.juniorstrong.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.util.Map;

public class UMShareServices {
    /**
     * Serves both as the Activity for share panels and login and as the context for toasts, for as
     * long as this object lives.
     */
    private Context context;
    public UMShareServices(Context context){
        this.context=context;
    }

    /**
     * Shares the video page for taskid; after a successful share the count goes to the server and
     * VideoDiaplayActivity's counter is raised.
     */
    public void ShareVideo(final String taskid,String logo, String username, String videoDetail){
        // The task id is appended as is, so taskid 42 gives a link ending in fxjm.html?id=42.
        String opusUrl = "http://www.share-host.example/webapp/web/fxjm.html?id="+taskid;
        UMVideo umVideo = new UMVideo(opusUrl);
        umVideo.setThumb(logo);
        // The panel offers only these four targets, in this order.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {

                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
        };
        // Throws ClassCastException here if the context passed to the constructor is not an
        // Activity.
        new ShareAction((Activity) context)
                .setDisplayList(displaylist)//设置分享面板
                .withText("我是"+ username+",我加入了争当中华好少年的行列请大家帮我转发，点赞，加油吧！")//分享内容
                .withTitle(videoDetail)                                                         //分享标题
                .withMedia(umVideo)                                         //分享音视频
                .setListenerList(new UMShareListener() {                                                                //分享回调
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(context, "分享成功啦", Toast.LENGTH_SHORT).show();
                        // A new client is built for each successful share, with an 8000 ms
                        // timeout, a zero cache expiry so no cached reply is reused, and responses
                        // read as UTF-8.
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(8000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        // makeParams adds the task id as query parameter id, so the request for
                        // taskid 42 goes to share/create?id=42.
                        http.send(HttpRequest.HttpMethod.GET, "https://www.share-host.example/index.php/port/share/create", makeParams(taskid), new RequestCallBack<String>() {
                            @Override
                            //请求成功时
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (VideoDiaplayActivity.class != null) {
                                    // Called on the class, so the counter is raised without any
                                    // reference to the screen that opened the panel.
                                    VideoDiaplayActivity.setShareNumAdd1();
                                }
                            }

                            @Override
                            //请求失败时
                            public void onFailure(HttpException error, String msg) {
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // Only a toast; no count request is sent for a failed share.
                        Toast.makeText(context, "分享失败啦", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        // A cancel also sends nothing to the server.
                        Toast.makeText(context, "您取消了分享", Toast.LENGTH_SHORT).show();
                    }
                }).open();
    }

    /**
     * Same flow and text as ShareVideo, except that the counter raised on success is the one on
     * FragmentSchoolVideo.
     */
    public void ShareVideo1(final String taskid,String logo, String username, String videoDetail){
        String opusUrl = "http://www.share-host.example/webapp/web/fxjm.html?id="+taskid;
        UMVideo umVideo = new UMVideo(opusUrl);
        umVideo.setThumb(logo);
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {

                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
        };
        new ShareAction((Activity) context)
                .setDisplayList(displaylist)//设置分享面板
                .withText("我是"+ username+",我加入了争当中华好少年的行列请大家帮我转发，点赞，加油吧！")//分享内容
                .withTitle(videoDetail)                                                         //分享标题
                .withMedia(umVideo)                                         //分享音视频
                .setListenerList(new UMShareListener() {                                                                //分享回调
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(context, "分享成功啦", Toast.LENGTH_SHORT).show();
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(8000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        http.send(HttpRequest.HttpMethod.GET, "https://www.share-host.example/index.php/port/share/create", makeParams(taskid), new RequestCallBack<String>() {
                            @Override
                            //请求成功时
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (FragmentSchoolVideo.class != null) {
                                    new FragmentSchoolVideo();
                                    FragmentSchoolVideo.setShareNumAdd1();
                                }
                            }

                            @Override
                            //请求失败时
                            public void onFailure(HttpException error, String msg) {
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(context, "分享失败啦", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(context, "您取消了分享", Toast.LENGTH_SHORT).show();
                    }
                }).open();
    }

    /**
     * Same flow as ShareVideo with a shorter share text, and the counter raised on success is the
     * one on CompanyPersonPage.
     */
    public void ShareVideo2(final String taskid,String logo, String username, String videoDetail){
        String opusUrl = "http://www.share-host.example/webapp/web/fxjm.html?id="+taskid;
        UMVideo umVideo = new UMVideo(opusUrl);
        umVideo.setThumb(logo);
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {

                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
        };
        new ShareAction((Activity) context)
                .setDisplayList(displaylist)//设置分享面板
                .withText(username+"加入了少年强请大家来转发，点赞吧！")//分享内容
                .withTitle(videoDetail)                                                         //分享标题
                .withMedia(umVideo)                                         //分享音视频
                .setListenerList(new UMShareListener() {                                                                //分享回调
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(context, "分享成功啦", Toast.LENGTH_SHORT).show();
                        HttpUtils http = new HttpUtils();
                        http.configTimeout(8000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);
                        http.configResponseTextCharset("UTF-8");
                        http.send(HttpRequest.HttpMethod.GET, "https://www.share-host.example/index.php/port/share/create", makeParams(taskid), new RequestCallBack<String>() {
                            @Override
                            //请求成功时
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (CompanyPersonPage.class != null) {
                                    CompanyPersonPage.setShareNumAdd1();
                                }
                            }

                            @Override
                            //请求失败时
                            public void onFailure(HttpException error, String msg) {
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(context, "分享失败啦", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(context, "您取消了分享", Toast.LENGTH_SHORT).show();
                    }
                }).open();
    }

    /**
     * Used by all three video shares, so the count endpoint always receives the task id as its
     * only query parameter, id.
     */
    private RequestParams makeParams(String taskid) {
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("id", taskid);
        return rp;
    }
    /**
     * Shares a fixed title, text and app store link with the bundled app icon; unlike the video
     * shares, success only shows a toast and sends nothing to the server.
     */
    public void shareAPP(){
        // The image comes from a resource packaged with the app, so it does not depend on the
        // network.
        UMImage image = new UMImage(context, R.mipmap.icon_apkk);
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
        };
        new ShareAction((Activity) context)
                .setDisplayList(displaylist)//设置分享面板
                .withTitle("少年强客户端")//分享标题
                .withText("欢迎点击下载少年强APP，可以为身边的小朋友建立个人手机电视台，记录孩子成长。它还可以让孩子免费复习预习功课！")                                                         //分享内容
                .withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.bellevex.juniorstrong#opened")//网址
                .withMedia(image)                                         //分享图片
                .setListenerList(new UMShareListener() {                                                                //分享回调
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(context, "分享成功啦", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(context, "分享失败啦", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(context, "您取消了分享", Toast.LENGTH_SHORT).show();
                    }
                }).open();
    }
    /**
     * Starts WeChat authorization on the Activity; the result arrives later in umAuthListener, and
     * this method returns without waiting for it.
     */
    public void loginByWX(){
        UMShareAPI mShareAPI = UMShareAPI.get( context );
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        mShareAPI.doOauthVerify((Activity) context, platform, umAuthListener);
    }
    /**
     * The field initializer runs before the constructor body assigns context, which works only
     * because the callbacks read context when they are invoked, not when the listener is created.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The returned data map is neither stored nor passed on, so a completed authorization
            // leaves nothing behind but this toast.
            Toast.makeText(context.getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(context.getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(context.getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };
}
