package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.juniorstrong.MyViews.ProgressWebView;
import com.bellevex.juniorstrong.R;

/**
 * 报名活动页面
 */
public class EnterNameActivity extends Activity{
    private LinearLayout back;
    private TextView apply_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_name);
        back = (LinearLayout)findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        apply_btn = (TextView)findViewById(R.id.btn_apply);
        apply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The apply button sends no request; it only shows a notice.
                Toast.makeText(EnterNameActivity.this,"工程师们正在拼命的为您开通报名渠道，敬请期待！",Toast.LENGTH_SHORT).show();
            }
        });
        ProgressWebView mWebView = (ProgressWebView) findViewById(R.id.Toweb);
        mWebView.loadUrl("http://www.app-server.example/webapp/web/hx.html");
        WebSettings webSettings = mWebView.getSettings();
        // LOAD_NO_CACHE makes each page load go to the network instead of a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);//支持javascript

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps navigation inside this
                // screen instead of opening a browser.
                view.loadUrl(url);// 重新载入链接,重新开始加载页面
                return true;
            }
        });
        //开启下载功能
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                if (url == null || !url.startsWith("http://")){
                    return;
                }else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean goon = true;
        // The WebView is looked up again because onCreate kept it only in a local variable.
        WebView wb = (WebView) findViewById(R.id.Toweb);
        // Back steps through the web history first; at the first page, the default handling runs
        // and the activity closes.
        if ( keyCode == KeyEvent.KEYCODE_BACK && wb.canGoBack() )
        {
            // 网页能后退时返回上一页
            wb.goBack();
            goon = true;
        }
        else
        {
            goon = super .onKeyDown( keyCode, event );
            //执行父类按钮事件，退出activity
        }
        return goon;
    }
}
