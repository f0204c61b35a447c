/*
 * Shows one gift from an array passed in the launching intent, lets the user set a quantity, and
 * on the buy button asks the shop server for an order number, then opens the pay screen with it.
 * initData must run before initViews, because the views read giftInfo and the button callbacks use
 * both handlers. The network request is posted to a background HandlerThread. Its xUtils callbacks
 * report back only through Message objects sent to the main-thread handler, which either shows a
 * toast or starts the pay activity. A TextWatcher on the quantity field recomputes the price, the
 * item count and the two derived amounts on every edit.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyBuyGiftActivity extends Activity {
    private Context context;
    private LinearLayout mBack;
    private Handler handler, myHandler;
    private HandlerThread handlerThread;
    /**
     * Shared user singleton; only its token is read, when request parameters are built.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    private Runnable buyRunnable;

    /**
     * Gift fields by position as used here: 0 is sent as gift_id, 2 and 3 are per-item amounts
     * multiplied by the quantity, 4 is the unit price, 5 is the image URI and 6 is the name.
     */
    private String[] giftInfo;
    private String cid;
    /**
     * Message codes for handler: 1 shows msg.obj as a toast, and 2 treats msg.obj as an order
     * number and opens the pay screen.
     */
    private final int TOAST_MESSAGE = 1;
    private final int HAVE_GET_ORDER_NUM = 2;

    private ImageView picIv;
    private TextView priceTv, goodsNameTv, finalPriceTv, botBuyNumTv, tv11, tv12;
    private EditText buyNumTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company_buy_gift);
        initData();
        initViews();
    }

    @SuppressWarnings("HandlerLeak")
    private void initData() {
        context = this;

        // Background looper for the buy runnable, quit in onDestroy.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());

        Intent intent = getIntent();
        giftInfo = intent.getStringArrayExtra("giftInfo");
        // Keeps only the text before the first '.', e.g. "120.00" becomes "120", so this amount
        // shows as a whole number.
        giftInfo[2] = giftInfo[2].substring(0, giftInfo[2].indexOf("."));//截取到“.”前面的字符
        cid = intent.getStringExtra("cid");

        // Created on the main thread without a looper argument, so it binds to the main looper,
        // and its handleMessage may touch views and start activities.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TOAST_MESSAGE:
                        Toast.makeText(MyCompanyBuyGiftActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case HAVE_GET_ORDER_NUM:
                        String order_number = (String) msg.obj;
                        //跳转到支付页面，传一个order_number参数过去
                        Intent intent = new Intent(context, MyCompanyBuyGiftPayActivity.class);
                        intent.putExtra("order_number", order_number);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    private void initViews() {
        //返回按钮的监听
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        picIv = (ImageView) findViewById(R.id.picIv);
        // Loads the picture from the URI in position 5 asynchronously, using the shared display
        // options.
        ImageLoader.getInstance().displayImage(giftInfo[5], picIv, ImageLoaderUtils.showPicOptions);

        priceTv = (TextView) findViewById(R.id.priceTv);
        // Prices of 10000 or more go through changeNumToWan (25000 shows as 2.50万); smaller ones
        // show the raw string unchanged, without forced decimals.
        if(Float.parseFloat(giftInfo[4]) >= 10000f){
            priceTv.setText(changeNumToWan(Float.parseFloat(giftInfo[4])));
        }else {
            priceTv.setText(giftInfo[4]);
        }

        goodsNameTv = (TextView) findViewById(R.id.goodsNameTv);
        goodsNameTv.setText(giftInfo[6]);

        buyNumTv = (EditText) findViewById(R.id.buyNumTv);
        buyNumTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting "1" here re-enters this watcher, which computes the totals with 1; the
                // outer call then continues and parses the same "1", so an emptied field is
                // recalculated as quantity one.
                if (buyNumTv.getText().toString().equals("")) {
                    buyNumTv.setText("1");
                }
                int buyNum = Integer.parseInt(buyNumTv.getText().toString());
                // Each total is the unit value times the quantity, formatted with two decimals,
                // e.g. price 12.5 and quantity 3 give ￥37.50.
                finalPriceTv.setText("￥" + changeNumToWan(Float.parseFloat(giftInfo[4]) * buyNum));
                botBuyNumTv.setText("共" + buyNum + "件商品");
                tv11.setText(changeNumToWan(Float.parseFloat(giftInfo[2]) * buyNum) + "童乐币");
                tv12.setText("" + changeNumToWan(Float.parseFloat(giftInfo[3]) * buyNum));
            }
        });

        // The watcher above dereferences these fields; this works because it first fires on a
        // later edit, after initViews has assigned them.
        finalPriceTv = (TextView) findViewById(R.id.finalPriceTv);
        if (Float.parseFloat(giftInfo[4]) >= 10000f) {
            finalPriceTv.setText("￥" + changeNumToWan(Float.parseFloat(giftInfo[4])));
        } else {
            finalPriceTv.setText("￥" + giftInfo[4]);
        }

        botBuyNumTv = (TextView) findViewById(R.id.botBuyNumTv);

        tv11 = (TextView) findViewById(R.id.tv11);
        // The initial labels show the amounts for one item; botBuyNumTv keeps its layout text
        // until the first quantity change.
        tv11.setText(giftInfo[2] + "童乐币");

        tv12 = (TextView) findViewById(R.id.tv12);
        tv12.setText(giftInfo[3]);

        findViewById(R.id.addBuyNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buyNum = Integer.parseInt(buyNumTv.getText().toString());
                // Steps in hundreds; setText triggers the watcher, so the totals follow.
                buyNum += 100;
                buyNumTv.setText("" + buyNum);
            }
        });

        findViewById(R.id.cutBuyNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buyNum = Integer.parseInt(buyNumTv.getText().toString());
                // Lowering stops only once the value is 100 or below: 250 goes to 150 and then to
                // 50, and at 50 the toast shows and the value stays.
                if (buyNum <= 100) {
                    Toast.makeText(context, "不能再少啦~", Toast.LENGTH_SHORT).show();
                } else {
                    buyNum -= 100;
                    buyNumTv.setText("" + buyNum);
                }
            }
        });

        findViewById(R.id.buyGoodsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new runnable; it runs on the HandlerThread but only queues
                // the asynchronous xUtils request, whose results reach the UI solely through
                // handler messages.
                buyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils http = new HttpUtils();
                        // An 8-second timeout in milliseconds, and a cache expiry of 0, so each
                        // order request goes to the server.
                        http.configTimeout(8 * 1000);
                        http.configRequestThreadPoolSize(10);
                        http.configCurrentHttpCacheExpiry(0);//单独为当前请求设置缓存时间
                        http.configResponseTextCharset("UTF-8");//也可以指定设置文本分析的编码方式的字符集。
                        http.send(HttpRequest.HttpMethod.GET, "https://www.shop.example/index.php/port/mycompany/giftOrder", makeParams(),
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        Message m = new Message();
                                        m.what = TOAST_MESSAGE;
                                        m.obj = "连接超时，请检查你的网络！";
                                        handler.sendMessage(m);
                                    }

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject(responseInfo.result);
                                            int code = jsonObject.getInt("code");
                                            // Code 200 sends two messages in order: the order
                                            // number, which opens the pay screen, and then the
                                            // server's message text as a toast. Any other code
                                            // sends the toast alone. A parse failure is only
                                            // logged, so the user sees nothing.
                                            if (code == 200) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                String order_number = jsonArray.getJSONObject(0).getString("order_number");
                                                //通知Handler更新UI，告诉界面获得了订单号码
                                                Message m = new Message();
                                                m.what = HAVE_GET_ORDER_NUM;
                                                m.obj = order_number;
                                                handler.sendMessage(m);
                                            }
                                            //send一次message以显示Toast
                                            Message m = new Message();
                                            m.what = TOAST_MESSAGE;
                                            m.obj = jsonObject.getString("message");
                                            handler.sendMessage(m);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                };
                // Each click posts its own request to the background looper.
                myHandler.post(buyRunnable);
            }
        });
    }

    /**
     * Reads the quantity field when the request is built, so the order uses whatever the field
     * shows then; the token is the MD5 of the user's token with a fixed suffix appended.
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "YOUR_TOKEN_SALT"));
        params.addQueryStringParameter("gift_id", giftInfo[0]);
        params.addQueryStringParameter("buy_num", buyNumTv.getText().toString());
        params.addQueryStringParameter("cid", cid);
        return params;
    }

    /**
     * Formats with two decimals; values of 10000 or more are divided by 10000 and suffixed with 万,
     * e.g. 123456 gives 12.35万 and 9999 gives 9999.00.
     */
    private String changeNumToWan(double num) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (num >= 10000)
            return df.format(num / 10000) + "万";
        return df.format(num);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background looper so the HandlerThread can end; runnables posted after this do
        // not run.
        handlerThread.quit();
    }
}
