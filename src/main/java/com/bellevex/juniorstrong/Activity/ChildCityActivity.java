/*
 * Shows an auto-advancing image banner and buttons that open other screens. onCreate starts a GET
 * for the banner URLs and a background HandlerThread; a successful response with at least one URL
 * sends SUCCESS_GET_URL to the main-thread handler, which builds the banner. initBanner starts a
 * loop that sends CHANGE_BANNER_IMG every 4000 ms, and each message moves the pager to bannerNum
 * and increments it, while swipes reset bannerNum to the chosen page. The pager's page count is
 * Integer.MAX_VALUE, and pages map onto the URL list by modulo, so the banner cycles through the
 * images.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.Application.APPConfig;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.DeviceInfoUtils;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildCityActivity extends Activity {

    private static final int SUCCESS_GET_URL = 1;
    private final int CHANGE_BANNER_IMG = 8;
    /**
     * Screen size stored by initBanner before the pager is created; MyViewPager forces its width
     * to displayWidth.
     */
    public static int displayWidth;
    public static int displayHeight;

    private LinearLayout back;// 返回键
    private ArrayList<ImageView> imageList;// 广告图片列表
    protected int lastPosition = 0;
    private LinearLayout positionOfBannerVp; // 广告
    private MyViewPager bannerImgVp; // 广告
    /**
     * Index of the next page the timer shows; onPageSelected overwrites it after a swipe.
     */
    private int bannerNum; // 当前广告页
    private List<String> imgUrls; // 图片URL
    /**
     * Background thread whose looper runs only the first tick of the banner loop; later ticks run
     * on the main handler.
     */
    private HandlerThread handlerThread;// 顺次轮播Handler
    private Handler myHandler;
    private Runnable runnable1;
    private Runnable runnable2;
    private boolean isRunning = true;

    /**
     * Created on the main thread, so both messages are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == SUCCESS_GET_URL)
                initBanner();
            if (msg.what == CHANGE_BANNER_IMG) {
                // Moves to bannerNum and then prepares the next index: ticks at 0, 4 and 8 seconds
                // show pages 0, 1 and 2.
                bannerImgVp.setCurrentItem(bannerNum);
                bannerNum++;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_city);

        // The success message is handled on the main thread after onCreate returns, so myHandler
        // exists before initBanner posts to it.
        getUrl();

        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildCityActivity.this.finish();
            }
        });
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 初始化Banner
     */
    private void initBanner() {
        // 图片自动轮播条
        bannerNum = 0;
        displayWidth = DeviceInfoUtils.getScreenWidth(this);
        displayHeight = DeviceInfoUtils.getScreenHeight(this);
        positionOfBannerVp = (LinearLayout) findViewById(R.id.positionOfBannerVp);
        // Clears the container and builds a new pager, so a repeated build replaces the old
        // banner.
        positionOfBannerVp.removeAllViews();
        bannerImgVp = new MyViewPager(this);
        positionOfBannerVp.addView(bannerImgVp);
        bannerImgVp.setAdapter(new ImageAdapter());// 设置填充ViewPager页面的适配器
        // 选项卡滑动监听
        bannerImgVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // After a swipe, the next tick selects the chosen page again, and later ticks advance
            // from it.
            @Override
            public void onPageSelected(int position) {
                // 当前选中positin的页面
                bannerNum = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 自动转动的Banner Runnable默认开启。
        handler.removeCallbacks(runnable2);
        // Each run reposts itself on the main handler with a 4000 ms delay and sends one advance
        // message; the first run comes from myHandler at once, so page 0 is selected right away.
        runnable2 = new Runnable() {

            @Override
            public void run() {
                handler.postDelayed(this, 4000);
                handler.sendEmptyMessage(CHANGE_BANNER_IMG);
            }
        };
        myHandler.post(runnable2);
    }

    /**
     * 设置跳转页面
     *
     * @param v
     */
    public void pleaseExpectation(View v) {
        // Routes by the clicked view's id; ids without a case get a coming-soon toast.
        switch (v.getId()) {
            case R.id.Equitable_Taxation:
                Intent intent2 = new Intent(this,
                        EquitableTaxationActivity.class);
                startActivity(intent2);
                break;
            case R.id.childStores:
                Intent intent1 = new Intent(this, ChildStoresActivity.class);
                startActivity(intent1);
                break;
            case R.id.raceArea:
                APPConfig.MESSAGE_WHOLE.JUMP_TO_RACE_AREA = true;
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case R.id.enterName:
                Intent intent3 = new Intent(this, InjoyActivity.class);
                startActivity(intent3);
                break;
            default:
                Toast.makeText(this, "即将上线 敬请期待", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 获取图片连接URL
     */
    private void getUrl() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        // Cache expiry 0 makes each call fetch fresh URLs instead of a cached response; failures
        // are ignored, leaving no banner.
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/image/get_url", null, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only code 200 with at least one picture builds the banner. Other codes,
                    // an empty list or JSON errors leave it unbuilt, with no timer started.
                    if (jsonObject.getInt("code") == 200) {
                        imgUrls = new ArrayList<String>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            imgUrls.add(jsonObject1.getString("url"));
                        }
                        if (!imgUrls.isEmpty()) handler.sendEmptyMessage(SUCCESS_GET_URL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the banner loop by removing the reposting runnable from the main handler, then
        // ends the background thread.
        handler.removeCallbacks(runnable2);
        handlerThread.quit();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A practically endless page count lets the timer keep incrementing bannerNum without
            // reaching a last page.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages that leave the pager's retained range are removed; instantiateItem inflates a
            // new one when it is needed again.
            container.removeView((View) object);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            // This maps the page onto the URL list. For example, with 3 URLs, position 7 becomes 7
            // % 3 = 1. The banner is built only when the list has a URL.
            int currentPage = position % imgUrls.size();
            if (currentPage < 0) {
                currentPage += imgUrls.size();
            }
            imageView = (ImageView) getLayoutInflater().inflate(
                    R.layout.img_item, null);
            ViewParent vp = imageView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(imageView);
            }
            ImageLoader.getInstance().displayImage(
                    imgUrls.get(currentPage), imageView,
                    ImageLoaderUtils.showPicOptions);
            container.addView(imageView);
            return imageView;
        }

    }

    private class MyViewPager extends ViewPager {

        public MyViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyViewPager(Context context) {
            super(context);
        }

        @Override
        /**
         * 重写该方法，达到使ViewPager自适应高度
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures each child with unbounded height and keeps the tallest: children of 300 and
            // 420 pixels give 420. With no children yet, the height is 0.
            int height = 0;
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                child.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                height = h > height ? h : height;
            }

            // 下面的代码实现的是ViewPager的宽度为手机屏幕的宽度
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayWidth,
                    MeasureSpec.EXACTLY);
            // 指定高度确定的情况
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
