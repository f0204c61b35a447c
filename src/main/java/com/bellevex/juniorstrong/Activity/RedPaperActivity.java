/*
 * Sends a paid gift to another user. The sender picks an amount of 1, 5 or 10 and one of three
 * payment ways, and those choices live in payCount and wayToPayPosition until commit. On commit,
 * way 2 opens InputPayPassActivity for a balance payment. Ways 0 and 1 post a charge request on a
 * background HandlerThread and pass the response body to Pingpp.createPayment. Pingpp's result
 * comes back through onActivityResult and is routed through a main-thread Handler, which shows a
 * success dialog or a toast. The commit button is disabled on tap and re-enabled by onResume or a
 * failed payment.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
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
import com.pingplusplus.android.Pingpp;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

public class RedPaperActivity extends Activity {

    private LinearLayout back;
    private LinearLayout redPaperCount1;
    private LinearLayout redPaperCount2;
    private LinearLayout redPaperCount3;
    private TextView redPaperCountTv;
    private TextView commitBtn;

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;

    private ImageView yuan1;
    private ImageView yuan2;
    private ImageView yuan3;

    /**
     * PAY_SUCCESS, PAY_FAIL, PAY_CANCELD and TOAST_MESSAGE are message codes for the main-thread
     * handler. PAY_SUCCESS_CODE and INPUT_PASS_REQUEST_CODE pair the password screen's reply with
     * this activity.
     */
    private final int PAY_SUCCESS = 2;
    private final int PAY_FAIL = 3;
    private final int PAY_CANCELD = 4;
    /**
     * Public so other classes can refer to it. onActivityResult finishes this screen only when the
     * password request returns exactly this result code.
     */
    public static final int PAY_SUCCESS_CODE = 6;
    private final int TOAST_MESSAGE = 5;
    private final int INPUT_PASS_REQUEST_CODE = 7;

    /**
     * The intent extras overwrite these "" defaults; getStringExtra yields null when an extra is
     * missing. myToken signs the request, targetUid identifies the recipient, and targetName only
     * appears in the success dialog.
     */
    private String myToken = "";
    private String targetUid = "";
    private String targetName ="";
    private Context context;
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_paper);
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs whenever the screen regains focus, including after the payment or password screen
        // returns, so the button becomes tappable again even if its background stays grey.
        commitBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerThread.quit();
    }

    private void initData() {
        context = this;
        Intent intent = getIntent();
        myToken = intent.getStringExtra("token");
        targetUid = intent.getStringExtra("uid");
        targetName = intent.getStringExtra("targetName");

        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());

        // Defaults match the first amount and the first payment way, so committing without
        // touching either sends 1 with channel "alipay".
        wayToPayPosition = 0;
        payCount = "1";
    }

    private void initViews() {
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPaperActivity.this.finish();
            }
        });

        redPaperCount1 = (LinearLayout) findViewById(R.id.redPaperCount1);
        redPaperCount2 = (LinearLayout) findViewById(R.id.redPaperCount2);
        redPaperCount3 = (LinearLayout) findViewById(R.id.redPaperCount3);

        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);

        redPaperCountTv = (TextView) findViewById(R.id.redPaperCountTv);

        yuan1 = (ImageView) findViewById(R.id.yuan1);
        yuan2 = (ImageView) findViewById(R.id.yuan2);
        yuan3 = (ImageView) findViewById(R.id.yuan3);

        commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greyed and disabled immediately to stop double submission while the request or
                // payment screen is in progress.
                commitBtn.setBackgroundResource(R.color.grgray);
                commitBtn.setEnabled(false);
                sendRedPaper();
            }
        });
    }

    // 设置红包金额及样式
    public void selectRedPaperCount(View v) {
        // Switches on the clicked view's id. Each case highlights one amount box, whites out its
        // two labels, reddens the other four, and sets both the display text and payCount.
        // Example: tapping redPaperCount2 sets payCount to "5" and shows ￥5.00. Any other id
        // changes nothing.
        switch (v.getId()) {
            case R.id.redPaperCount1:
                redPaperCount1.setBackgroundResource(R.drawable.red_paper_count_shape2);
                redPaperCount2.setBackgroundResource(R.drawable.red_paper_count_shape1);
                redPaperCount3.setBackgroundResource(R.drawable.red_paper_count_shape1);
                tv1.setTextColor(Color.WHITE);
                tv2.setTextColor(Color.WHITE);
                tv3.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv4.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv5.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv6.setTextColor(getResources().getColor(R.color.red_paper_red));
                redPaperCountTv.setText("￥1.00");
                payCount = "1";
                break;
            case R.id.redPaperCount2:
                redPaperCount1.setBackgroundResource(R.drawable.red_paper_count_shape1);
                redPaperCount2.setBackgroundResource(R.drawable.red_paper_count_shape2);
                redPaperCount3.setBackgroundResource(R.drawable.red_paper_count_shape1);
                tv1.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv2.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv3.setTextColor(Color.WHITE);
                tv4.setTextColor(Color.WHITE);
                tv5.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv6.setTextColor(getResources().getColor(R.color.red_paper_red));
                redPaperCountTv.setText("￥5.00");
                payCount = "5";
                break;
            case R.id.redPaperCount3:
                redPaperCount1.setBackgroundResource(R.drawable.red_paper_count_shape1);
                redPaperCount2.setBackgroundResource(R.drawable.red_paper_count_shape1);
                redPaperCount3.setBackgroundResource(R.drawable.red_paper_count_shape2);
                tv1.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv2.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv3.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv4.setTextColor(getResources().getColor(R.color.red_paper_red));
                tv5.setTextColor(Color.WHITE);
                tv6.setTextColor(Color.WHITE);
                redPaperCountTv.setText("￥10.00");
                payCount = "10";
                break;
            default:
                break;
        }
    }

    /**
     * Selected payment way: 0 sends channel "alipay", 1 sends channel "wx", and 2 pays from
     * balance through the password screen.
     */
    private int wayToPayPosition;

    // 设置支付方式
    public void setWayToPay(View v) {
        // Same pattern as the amount picker: round2 marks the chosen option and round1 the others,
        // with ids mapped to positions 0, 1 and 2.
        switch (v.getId()) {
            case R.id.payByAli:
                yuan1.setBackgroundResource(R.drawable.round2);
                yuan2.setBackgroundResource(R.drawable.round1);
                yuan3.setBackgroundResource(R.drawable.round1);
                wayToPayPosition = 0;
                break;
            case R.id.payByWechat:
                yuan1.setBackgroundResource(R.drawable.round1);
                yuan2.setBackgroundResource(R.drawable.round2);
                yuan3.setBackgroundResource(R.drawable.round1);
                wayToPayPosition = 1;
                break;
            case R.id.payByOver:
                yuan1.setBackgroundResource(R.drawable.round1);
                yuan2.setBackgroundResource(R.drawable.round1);
                yuan3.setBackgroundResource(R.drawable.round2);
                wayToPayPosition = 2;
                break;
            default:
                break;
        }
    }

    /**
     * Field-initialised during construction, so it runs on the main looper, where the dialogs,
     * toasts and button changes happen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case PAY_SUCCESS:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape1);
                    // Not cancelable, so the only way out is the button, which also finishes the
                    // activity. The text quotes payCount and targetName, e.g. 助长金5元 for the 5
                    // option.
                    new AlertDialog.Builder(RedPaperActivity.this)
                            .setTitle("红包已发出！")
                            .setMessage("助长金"+payCount+"元已成功发到 "+targetName+" 的帐户！").setCancelable(false)
                            .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    RedPaperActivity.this.finish();
                                }
                            }).show();
                    break;
                // Failure restores both the look and the enabled state, letting the user retry at
                // once.
                case PAY_FAIL:
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape1);
                    commitBtn.setEnabled(true);
                    break;
                // Cancel restores only the background; the enabled flag is left to onResume.
                case PAY_CANCELD:
                    Toast.makeText(context, "您取消了支付", Toast.LENGTH_SHORT).show();
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape1);
                    break;
                case TOAST_MESSAGE:
                    Toast.makeText(RedPaperActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;
    private Runnable runnable4;
    /**
     * Amount in yuan as a string, one of "1", "5" or "10". It is used as the request's money
     * field, the password screen's PAY_PRICE and the success text.
     */
    private String payCount;

    private void sendRedPaper() {
        // The balance path returns early, so makeParams only ever runs with wayToPayPosition 0 or
        // 1.
        if (wayToPayPosition == 2) {
            // 余额支付：输入支付密码后从余额发给对方
            Intent intent = new Intent(context, InputPayPassActivity.class);
            intent.putExtra("WHERE_ABOUTS_TYPE", 3);
            intent.putExtra("PAY_PRICE", payCount);
            // The recipient uid travels under the orderNumber key, and the result comes back with
            // INPUT_PASS_REQUEST_CODE.
            intent.putExtra("orderNumber", targetUid);
            startActivityForResult(intent, INPUT_PASS_REQUEST_CODE);
            return;
        }
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.POST, "https://pay.app-server.example/index.php/pay/red",
                        makeParams(), new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // Only a transport failure maps to PAY_FAIL here; an HTTP success
                                // whose body Pingpp rejects is reported later through
                                // onActivityResult.
                                handler.sendEmptyMessage(PAY_FAIL);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                // The server's response body is handed unchanged to Pingpp, which
                                // opens the payment UI and answers via onActivityResult with
                                // Pingpp.REQUEST_CODE_PAYMENT.
                                Pingpp.createPayment(RedPaperActivity.this, arg0.result);
                            }
                        });
            }
        };
        myHandler.post(runnable1);
    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // Signs with the token passed in the intent, not the UserInfo token: the MD5 of myToken
        // with a fixed suffix appended.
        params.addBodyParameter("token",
                MD5Utils.getMD5(myToken + "YOUR_TOKEN_SALT"));
        params.addBodyParameter("uid", targetUid);
        // The default case adds no channel; given the early return in sendRedPaper it is not
        // reached from the current callers.
        switch (wayToPayPosition) {
            case 0:
                params.addBodyParameter("channel", "alipay");
                break;
            case 1:
                params.addBodyParameter("channel", "wx");
                break;
            default:
                break;
        }
        params.addBodyParameter("money", payCount);
        return params;
    }

    // 支付结果回调函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two request codes are checked independently, so a result belonging to neither is
        // ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // pay_result values other than success, fail and cancel send no message, leaving
                // the button grey until onResume re-enables it.
                if (result.equals("success")) {
                    handler.sendEmptyMessage(PAY_SUCCESS);
                } else if (result.equals("fail")) {
                    handler.sendEmptyMessage(PAY_FAIL);
                } else if (result.equals("cancel")) {
                    handler.sendEmptyMessage(PAY_CANCELD);
                }
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
            }
        }
        // The password screen signals completion through its result code, and this screen then
        // closes without showing the success dialog.
        if (requestCode == INPUT_PASS_REQUEST_CODE && resultCode == PAY_SUCCESS_CODE) {
            finish();
        }
    }

}
