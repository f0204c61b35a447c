// Stand-in for xUtils 2 HttpUtils: a small HTTP client over HttpURLConnection; callbacks run on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> { Thread t = new Thread(r, "HttpUtils"); t.setDaemon(true); return t; });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String BOUNDARY = "----xutils-stub-boundary";

    static {
        POOL.allowCoreThreadTimeOut(true);
    }

    private int timeout = 15000;
    private String charset = "UTF-8";

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpUtils configResponseTextCharset(String charset) {
        this.charset = charset;
        return this;
    }

    // Nothing is cached, so every request reaches the server whatever the expiry.
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        synchronized (POOL) {
            if (size > POOL.getMaximumPoolSize()) {
                POOL.setMaximumPoolSize(size);
                POOL.setCorePoolSize(size);
            } else {
                POOL.setCorePoolSize(size);
                POOL.setMaximumPoolSize(size);
            }
        }
        return this;
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
        MAIN.post(callBack::onStart);
        POOL.execute(() -> {
            try {
                String query = params == null ? "" : encode(params.queryParams);
                HttpURLConnection con = (HttpURLConnection) new URL(query.isEmpty() ? url
                        : url + (url.contains("?") ? "&" : "?") + query).openConnection();
                con.setConnectTimeout(timeout);
                con.setReadTimeout(timeout);
                con.setUseCaches(false);
                con.setRequestMethod(method.name());
                if (method == HttpMethod.POST && params != null && !params.bodyParams.isEmpty()) {
                    boolean multipart = params.isMultipart();
                    byte[] body = multipart ? multipart(params.bodyParams) : encode(params.bodyParams).getBytes(charset);
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
                            : "application/x-www-form-urlencoded; charset=" + charset);
                    con.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = con.getOutputStream()) {
                        out.write(body);
                    }
                    // Progress is reported once, after the whole body is written, whereas xUtils
                    // calls onLoading repeatedly while bytes go up and come down; downloads get no
                    // progress call here.
                    MAIN.post(() -> callBack.onLoading(body.length, body.length, true));
                }
                int code = con.getResponseCode();
                if (code < 200 || code > 299) {
                    String reason = con.getResponseMessage();
                    con.disconnect();
                    // The HttpException here carries only the reason phrase, not the status code
                    // that the xUtils exception carries.
                    MAIN.post(() -> callBack.onFailure(new HttpException(reason, null), reason));
                    return;
                }
                String text;
                try (InputStream in = con.getInputStream()) {
                    text = new String(readAll(in), charset);
                }
                MAIN.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) text)));
            } catch (Exception e) {
                MAIN.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
            }
        });
    }

    private String encode(List<Object[]> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object[] p : pairs) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode((String) p[0], charset));
            if (p[1] != null) sb.append('=').append(URLEncoder.encode((String) p[1], charset));
        }
        return sb.toString();
    }

    private byte[] multipart(List<Object[]> parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : parts) {
            StringBuilder head = new StringBuilder("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"");
            if (p[1] instanceof File || p[1] instanceof InputStream) {
                head.append("; filename=\"").append(p[1] instanceof File ? ((File) p[1]).getName() : "nofilename")
                        .append("\"\r\nContent-Type: application/octet-stream");
            } else {
                head.append("\r\nContent-Type: text/plain; charset=").append(charset);
            }
            out.write(head.append("\r\n\r\n").toString().getBytes(charset));
            if (p[1] instanceof File) {
                try (InputStream in = new FileInputStream((File) p[1])) {
                    out.write(readAll(in));
                }
            } else if (p[1] instanceof InputStream) {
                out.write(readAll((InputStream) p[1]));
            } else if (p[1] != null) {
                out.write(((String) p[1]).getBytes(charset));
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(charset));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
