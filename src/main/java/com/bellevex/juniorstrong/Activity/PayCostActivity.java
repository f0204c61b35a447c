/*
 * Shows the fee and title of an activity passed in through the intent, lets the user pick a
 * payment channel, and pays for it in two stages. Tapping submit greys and disables the button,
 * then payCost posts a request on a background HandlerThread; the server's response body is handed
 * to Pingpp.createPayment, which opens the payment screen. The outcome comes back in
 * onActivityResult, which turns it into a message for the main-thread handler; that handler shows
 * the result and restores the button. The thread is started in init and quit in onDestroy.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class PayCostActivity extends Activity {

    private Intent intent;

    private LinearLayout layout_back;
    private TextView title;

    private TextView activity_cost; //活动报名费
    private TextView activity_title; //活动title

    private TextView commitBtn;
    private Context context;

    private ImageView yuan1;
    private ImageView yuan2;
    private ImageView yuan3;

    /**
     * Message codes for handler. PAY_SUCCESS_CODE is public and, together with
     * INPUT_PASS_REQUEST_CODE, is checked as a result pair in onActivityResult.
     */
    private final int PAY_SUCCESS = 2;
    private final int PAY_FAIL = 3;
    private final int PAY_CANCELD = 4;
    private final int TOAST_MESSAGE = 5;
    public static final int PAY_SUCCESS_CODE = 6;
    private final int INPUT_PASS_REQUEST_CODE = 7;

    /**
     * Both come from intent extras, "activity_cost" and "id". The id is sent to the server as
     * act_id.
     */
    private String acti_cost;
    private String id;

    private UserInfo userInfo = UserInfo.sharedUserInfo();

    /**
     * 0 selects the alipay channel and 1 the wx channel in makeParams. init sets it to 0 and
     * setWayToPay changes it.
     */
    private int wayToPayPosition;

    /**
     * Network requests run on this thread. myHandler is bound to its looper, so posted runnables
     * run in order, one at a time.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;

    private Runnable runnable1;
    private Runnable runnable4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cost);

        context = this;
        intent = getIntent();

        acti_cost = intent.getStringExtra("activity_cost");
        id = intent.getStringExtra("id");

        layout_back = (LinearLayout)findViewById(R.id.ll_title_left);
        layout_back.setVisibility(View.VISIBLE);
        title = (TextView)findViewById(R.id.tv_title_text);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("活动交费");

        activity_cost = (TextView)findViewById(R.id.activity_cost);
        activity_title = (TextView)findViewById(R.id.activity_title);

        activity_title.setText(intent.getStringExtra("activity_title"));
        // The cost is shown unchanged after a "¥ " prefix, so an extra of "50" displays as "¥ 50".
        activity_cost.setText("¥ " + acti_cost );

        // init must run before initView, because the submit listener calls payCost, which posts to
        // myHandler.
        init();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is enabled again every time the screen returns to the foreground, including
        // after the payment screen closes. Its grey background is not reset here.
        commitBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the looper so the background thread ends with the activity.
        handlerThread.quit();
    }

    private void init(){
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that has not been started.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());

        wayToPayPosition = 0;
    }

    private void initView(){
        yuan1 = (ImageView)findViewById(R.id.yuan1);
        yuan2 = (ImageView)findViewById(R.id.yuan2);
        yuan3 = (ImageView)findViewById(R.id.yuan3);
        commitBtn = (TextView)findViewById(R.id.commitBtn);

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before payCost stops further taps from posting more payment
                // requests while one is pending.
                commitBtn.setBackgroundResource(R.color.grgray);
                commitBtn.setEnabled(false);
                payCost();
            }
        });
    }

    /**
     * Marks the chosen option with round2 and the others with round1. yuan3 is reset in both
     * cases. Views with any other id change nothing.
     */
    public void setWayToPay(View view){
        switch (view.getId()){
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
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views and show
     * dialogs.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case PAY_SUCCESS:
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PayCostActivity.this);
                    // The dialog cannot be cancelled, so the activity closes only when the user
                    // taps its button.
                    builder.setTitle("提示").setMessage("支付成功！").setCancelable(false).setNegativeButton("我知道了",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                            finish();
                        }
                    }).show();
                    break;
                case PAY_FAIL:
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape1);
                    commitBtn.setEnabled(true);
                    break;
                // Cancelling restores only the background. The enabled state comes back through
                // onResume once the payment screen has closed.
                case PAY_CANCELD:
                    Toast.makeText(context,"您取消了支付",Toast.LENGTH_SHORT).show();
                    commitBtn.setBackgroundResource(R.drawable.commit_btn_shape1);
                    break;
                case TOAST_MESSAGE:
                    // msg.obj must be a String, or the cast throws.
                    Toast.makeText(PayCostActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The runnable runs on handlerThread. On success, arg0.result, the raw response body, is
     * passed to Pingpp.createPayment, whose outcome returns through onActivityResult with
     * Pingpp.REQUEST_CODE_PAYMENT. A failed request sends PAY_FAIL, which re-enables the button.
     */
    private void payCost(){
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                // Timeout in milliseconds, so 20000 is 20 seconds.
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                // With an expiry of 0, a cached response is not reused for the payment request.
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.POST, "https://pay.example/index.php/pay/activity_pay", makeParams(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Pingpp.createPayment(PayCostActivity.this, arg0.result);

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        handler.sendEmptyMessage(PAY_FAIL);
                    }
                });
            }
        };

        myHandler.post(runnable1);
    }

    private RequestParams makeParams(){
        RequestParams params = new RequestParams();
        // The token is hashed with MD5 after a fixed string is appended to it.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("act_id", id);
        // The channel is read when the runnable runs, so it reflects the selection at that moment.
        // For example, position 1 sends channel=wx.
        switch (wayToPayPosition){
            case 0:
                params.addBodyParameter("channel","alipay");
                break;
            case 1:
                params.addBodyParameter("channel","wx");
                break;
        }

        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the payment screen are handled here. pay_result "success", "fail" or
        // "cancel" maps to PAY_SUCCESS, PAY_FAIL or PAY_CANCELD, and any other value sends no
        // message.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");

                if (result.equals("success")){
                    handler.sendEmptyMessage(PAY_SUCCESS);
                } else if (result.equals("fail")){
                    handler.sendEmptyMessage(PAY_FAIL);
                } else if (result.equals("cancel")){
                    handler.sendEmptyMessage(PAY_CANCELD);
                }

                 // 错误信息
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
            }
        }

        // A separate result pair: request code 7 returned with result code 6 closes this screen.
        if (requestCode == INPUT_PASS_REQUEST_CODE && resultCode == PAY_SUCCESS_CODE){
            finish();
        }
    }

}
