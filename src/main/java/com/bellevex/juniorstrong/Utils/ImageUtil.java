/*
 * Downloads an image synchronously: getBmpFromNet runs the network work on a new thread, waits for
 * that thread with join, and returns the decoded Bitmap from a static field, or null when reading
 * fails.
 */
package com.bellevex.juniorstrong.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URL;

public class ImageUtil {
    private static Bitmap bitmap;

    //获取网络图片
    public static Bitmap getBmpFromNet(final String uri, final Context context) {
        // Reset first so that a failed download returns null rather than the previous image; this
        // static field is shared by all callers.
        bitmap = null;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(uri);
                    String status = url.openConnection().getHeaderField(0);
                    // Header field 0 is the HTTP status line. When it lacks 200, a toast is posted
                    // to the main looper, yet the stream is still opened and decoded below.
                    if (status == null || status.indexOf("200") < 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ToastUtil.shortToast(context, "连接失败");
                            }
                        });
                    }
                    bitmap = BitmapFactory.decodeStream(url.openStream());
                } catch (IOException e) {
                }
            }
        });
        thread.start();
        try {
            // Blocking here is what makes the call synchronous; an interrupt returns whatever
            // bitmap holds at that moment.
            thread.join();
        } catch (InterruptedException e) {
        }
        return bitmap;
    }
}
