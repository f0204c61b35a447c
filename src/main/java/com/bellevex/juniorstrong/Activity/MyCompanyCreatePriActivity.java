/*
 * Shows a form for creating a Pri package and sends it to the server. The user enters text in
 * et1–et3, picks start and end dates through MyDateDialog, sets a count with the minus and plus
 * buttons, and can pick an image through ActivityPick. Pressing the title's right button calls
 * createPri, which posts a Runnable to a private HandlerThread. That Runnable builds the request
 * with makeParams, reading every field as it stands at that moment. The response is turned into
 * messages for `handler`, which shows the server's message and, on code 200, opens
 * MyCompanyCreatedPriActivity with the same cid and closes this screen.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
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
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.CountdownUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyCreatePriActivity extends Activity{
    private Context context;
    private LinearLayout mBack;
    private EditText et1,et2,et3;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private Calendar calendar;
    private TextView giftNumTv;
    /**
     * Holds the picked image after it is scaled to 300 px wide. It stays null until
     * onActivityResult succeeds, and makeParams compresses it only if it is set.
     */
    private Bitmap photoBmp;
    private ImageView priIv;
    /**
     * Holds the value CountdownUtils.getTime returns for the chosen start date. It is sent
     * unchanged as start_time; endTime is filled and sent as end_time the same way.
     */
    private String startTime;
    private String endTime;
    private HandlerThread handlerThread;
    /**
     * Handler bound to handlerThread's looper. createPri posts its request Runnable here so the
     * request is started off the main thread.
     */
    private Handler myHandler;
    private Runnable runnable1;
    private LinearLayout haveSetImgArea;
    /**
     * Read from the launching Intent's "cid" extra. It is sent with the request and passed on to
     * MyCompanyCreatedPriActivity.
     */
    private String cid;
    private HttpUtils http;

    private UserInfo userInfo = UserInfo.sharedUserInfo();
    /**
     * Values for Message.what that `handler` switches on. Both must stay distinct.
     */
    private final int TOAST_MESSAGE = 2;
    private final int CREAGE_GIFT_SUCCESS = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company_create_pri);
        initData();
        initViews();
    }

    /**
     * Must run before initViews and before any click, because the listeners and createPri use
     * context, calendar and myHandler.
     */
    private void initData() {
        context = this;
        cid = getIntent().getStringExtra("cid");
        http = new HttpUtils();
        calendar = Calendar.getInstance();
        handlerThread = new HandlerThread("SUBSTITUTE");
        // The thread is started before getLooper is called, since the looper exists only once the
        // thread runs. onDestroy quits it.
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
    }

    private void initViews() {
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        haveSetImgArea  = (LinearLayout) findViewById(R.id.haveSetImgArea);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        priIv = (ImageView) findViewById(R.id.priIv);
        giftNumTv = (TextView) findViewById(R.id.giftNumTv);
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        startTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date held in `calendar`. That Calendar is captured once
                // in initData and never advanced, so it is the day the screen was created.
                MyDateDialog datePickerDialog = new MyDateDialog (context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear from DatePicker is zero-based, so 1 is added. A month value
                        // of 0 becomes "1月". The same text is both parsed into startTime and shown
                        // in startTimeTv.
                        startTime = CountdownUtils.getTime(year +"年"+ (monthOfYear + 1) +"月"+ dayOfMonth+"日");
                        startTimeTv.setText(year +"年"+ (monthOfYear + 1) +"月"+ dayOfMonth+"日");
                    }
                }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setTitle("选择礼包开始时间");
                datePickerDialog.show();
            }
        });
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        endTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDateDialog datePickerDialog = new MyDateDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endTime = CountdownUtils.getTime(year +"年"+ (monthOfYear + 1) +"月"+ dayOfMonth+"日");
                        endTimeTv.setText(year +"年"+ (monthOfYear + 1) +"月"+ dayOfMonth+"日");
                    }
                }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("选择礼包结束时间");
                datePickerDialog.show();
            }
        });

        findViewById(R.id.cutNumBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes giftNumTv always holds integer text; Integer.parseInt would throw on
                // anything else.
                int buyNum = Integer.parseInt(giftNumTv.getText().toString());
                // Keeps the count at 1 or more. At 1 a toast is shown and the text is left as is;
                // at 3 the text becomes 2.
                if (buyNum == 1){
                    Toast.makeText(context,"不能再少啦~",Toast.LENGTH_SHORT).show();
                }else {
                    giftNumTv.setText((--buyNum) + "");
                }
            }
        });
        findViewById(R.id.addNumBt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buyNum = Integer.parseInt(giftNumTv.getText().toString());
                // No upper limit is applied, so each tap adds one.
                giftNumTv.setText((++buyNum)+"");
            }
        });
        findViewById(R.id.setImgArea).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens ActivityPick with "type" and "way" extras. The result comes back to
                // onActivityResult under PICK_PHOTO_REQ_CODE.
                Intent pickIntent = new Intent(MyCompanyCreatePriActivity.this, ActivityPick.class);
                pickIntent.putExtra("type", "pick");
                pickIntent.putExtra("way", "NO_CROP");
                startActivityForResult(pickIntent, PICK_PHOTO_REQ_CODE);
            }

        });
        findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPri();
            }
        });
    }



    private void createPri() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                // A fresh HttpUtils is set up for each submission. The timeout is 8000 ms, and the
                // cache expiry is zero so a repeated GET is not answered from the response cache.
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0L);
                http.configResponseTextCharset("UTF-8");
                // Every form value, including the Base64 image, goes into the query string of a
                // GET.
                http.send(HttpRequest.HttpMethod.GET,
                        "https://www.app-host.example/index.php/port/mycompany/createPackage",
                        makeParams(),
                        new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // On code 200 the toast message is queued before CREAGE_GIFT_SUCCESS.
                            // Because `handler` processes them in that order, the server's message
                            // is shown before the screen switches.
                            if(jsonObject.getInt("code") == 200){

                                Message m = new Message();
                                m.obj = jsonObject.getString("message");
                                m.what = TOAST_MESSAGE;
                                handler.sendMessage(m);

                                handler.sendEmptyMessage(CREAGE_GIFT_SUCCESS);

                            }else {
                                Message m = new Message();
                                m.obj = jsonObject.getString("message");
                                m.what = TOAST_MESSAGE;
                                handler.sendMessage(m);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                });
            }
        };
        myHandler.post(runnable1);
    }

    /**
     * Created during construction on the main thread, so it runs on the main looper. This is where
     * callback results reach the UI.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOAST_MESSAGE:
                    Toast.makeText(MyCompanyCreatePriActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case CREAGE_GIFT_SUCCESS:
                    Intent intent = new Intent(context,MyCompanyCreatedPriActivity.class);
                    intent.putExtra("cid",cid);
                    // Opens the list of created packages for the same cid. finish then removes
                    // this form, so Back does not return to it.
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Request code that ties the ActivityPick launch to its result in onActivityResult.
     */
    private final int PICK_PHOTO_REQ_CODE = 1;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO_REQ_CODE && resultCode == RESULT_OK) {
            try {
                // Decodes the full image from the content Uri returned by the picker. If the Uri
                // cannot be opened, the method returns and any earlier photoBmp is kept.
                photoBmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // Scales to a width of 300 and keeps the aspect ratio. The multiplication runs before
            // the integer division: a 1200×900 image becomes 300×(300·900/1200) = 300×225.
            photoBmp = Bitmap.createScaledBitmap(photoBmp, 300, 300 * photoBmp.getHeight() / photoBmp.getWidth(), true);
            priIv.setImageBitmap(photoBmp);
            // Reveals the area holding priIv once an image has been set.
            haveSetImgArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background looper so the thread does not outlive the activity.
        handlerThread.quit();
    }


    /**
     * Builds the request from the current state of the fields, so it reflects whatever is on
     * screen when the Runnable runs.
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        ByteArrayOutputStream pic = new ByteArrayOutputStream();
        // JPEG at quality 75. When no image has been picked the stream stays empty and only an
        // empty byte array is encoded.
        if (photoBmp != null) photoBmp.compress(Bitmap.CompressFormat.JPEG, 75, pic);
        // NO_WRAP keeps the Base64 text free of line breaks, so it stays a single query value.
        params.addQueryStringParameter("pic", Base64.encodeToString(pic.toByteArray(), Base64.NO_WRAP));
        // The token sent is not the raw stored token. It is the result of MD5Utils.getMD5 on the
        // user's token with a fixed suffix appended.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("name", et1.getText().toString());
        params.addQueryStringParameter("num",  giftNumTv.getText().toString());
        params.addQueryStringParameter("pub", et3.getText().toString());
        params.addQueryStringParameter("ad", et2.getText().toString());
        params.addQueryStringParameter("start_time", startTime);
        params.addQueryStringParameter("end_time", endTime);
        params.addQueryStringParameter("cid",cid);
        return params;
    }


    /**
     * DatePickerDialog subclass used by both date fields. It differs only in its onStop.
     */
    private class MyDateDialog extends DatePickerDialog {

        public MyDateDialog(Context context, OnDateSetListener callBack, int year,
                            int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * Empty override. The superclass's onStop does not run when the dialog stops, so only the
         * listener's own onDateSet handling applies.
         */
        @Override
        protected void onStop() {

        }

    }


}
