/*
 * Lets the user choose counts of gifts held in stock, adds them to a package, then submits the
 * package. On create it reads cid and package_id from the Intent and posts a GET for the gift list
 * through a background HandlerThread; the reply fills giftList, whose tenth slot holds each row's
 * chosen count. The main-thread handler binds the list, or on a non-200 code offers a jump to the
 * gift shop. The confirm button copies every gift with a count above zero into giftListNeedCommit,
 * sends one addGift request per entry, counts the 200 replies through HAVE_ADD_ONE_GIFT, and sends
 * packageQueue only when all have arrived, whose success closes the screen.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are started from myHandler on a background looper, and their results come back as
 * messages to the main-thread handler, which alone touches views and the counters.
 */
public class MyCompanyAddGiftToPriceActivity extends Activity {

    private LinearLayout mBack;

    private ListView lv;
    private TextView heatNumTv,wealthNumTv,botBuyNumTv;
    private Button addPriBtn;

    private Context context;

    /**
     * Both come from the launching Intent and go with the add and queue requests; cid is also
     * passed on to the gift shop screen.
     */
    private String cid,package_id;

    /**
     * Background thread whose looper runs the request-starting runnables posted through myHandler;
     * it is started in initData before anything is posted.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;


    private List<String[]> giftList;//0:id，1:name，2:wealth，3:num，4:heat，5:pic，6:gid，7:price，8:created_at，9:selected count
    /**
     * Rebuilt from giftList on each confirm tap; its size sets how many addGift replies must
     * arrive before the package is queued.
     */
    private List<String[]> giftListNeedCommit;//0:giftId,1:Num


    //MessageType
    private final int FINISH_GET_GIFT_LIST = 1;
    /**
     * Sent once for each addGift reply with code 200; the handler counts these toward
     * typeOfGiftNum.
     */
    private final int HAVE_ADD_ONE_GIFT = 2;
    private final int PACKAGE_QUEUE_SUCCESS = 3;
    /**
     * Sent when the gift list reply carries a code other than 200.
     */
    private final int NEED_GO_TO_BUY_SOME_GIFT = 4;

    /**
     * typeOfGiftNum is the number of addGift requests sent in the current round and
     * addedGiftTypeNum the number confirmed so far; queueing starts when they become equal.
     */
    private int typeOfGiftNum,addedGiftTypeNum;

    /**
     * Shared user record whose token is hashed into every request.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company_add_gift_to_price);

        // initData must run first: it builds the lists and starts the thread that getGiftsCanAdd
        // posts to.
        initData();
        initViews();

        getGiftsCanAdd();

    }

    private void initData() {
        context = this;

        Intent intent = getIntent();
        cid =  intent.getStringExtra("cid");
        package_id = intent.getStringExtra("package_id");

        giftList = new ArrayList<>();
        giftListNeedCommit = new ArrayList<>();


        // A looper exists only after start(), so the Handler has to be created after this call.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());

        addedGiftTypeNum = 0;

    }

    private void initViews() {
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv = (ListView) findViewById(R.id.lv);
        heatNumTv = (TextView) findViewById(R.id.heatNumTv);
        wealthNumTv = (TextView) findViewById(R.id.wealthNumTv);
        botBuyNumTv = (TextView) findViewById(R.id.botBuyNumTv);
        addPriBtn = (Button) findViewById(R.id.addPriBtn);

        addPriBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first means repeated taps send the current counts rather than adding to
                // entries from an earlier tap.
                giftListNeedCommit.clear();
                for (int i = 0; i < giftList.size(); i++) {
                    String[] gift = giftList.get(i);
                    // Slot 9 starts as "0" and is only ever rewritten by the row watcher with a
                    // formatted int, so it parses.
                    int selectCount = Integer.parseInt(gift[9]);
                    if(selectCount > 0){
                        String giftId = gift[0];
                        giftListNeedCommit.add(new String[]{giftId,""+selectCount});
                    }

                }

                // With no count above zero the list is empty, the loop sends nothing and the
                // screen stays as it is.
                startAddGiftToPri();
            }
        });
    }




    private void getGiftsCanAdd() {

        // The runnable only starts the send, which returns before the reply; the response is
        // handled in the callback below.
        runnable2 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                // A cache expiry of zero makes each visit fetch fresh stock counts.
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET,
                        "https://www.server.example/index.php/port/mycompany/myGift",
                        makeParams2(),
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String msg) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {

                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    int code = jsonObject.getInt("code");

                                    // Any other code is treated as having nothing to add and leads
                                    // to the shop prompt.
                                    if (code == 200) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            String id = jsonObject1.getString("id");
                                            String name = jsonObject1.getString("name");
                                            String wealth = jsonObject1.getString("wealth");
                                            String num = jsonObject1.getString("num");
                                            String heat = jsonObject1.getString("heat");
                                            String pic = jsonObject1.getString("pic");
                                            String gid = jsonObject1.getString("gid");
                                            String price = jsonObject1.getString("price");
                                            String created_at = jsonObject1.getString("created_at");

                                            // The trailing "0" is the selected count every row
                                            // starts with.
                                            giftList.add(new String[]{id, name, wealth, num, heat, pic, gid, price, created_at, "0"});

                                        }

                                        // View work is handed to the main-thread handler instead
                                        // of being done here.
                                        handler.sendEmptyMessage(FINISH_GET_GIFT_LIST);

                                    } else {

                                        handler.sendEmptyMessage(NEED_GO_TO_BUY_SOME_GIFT);
                                    }

                                } catch (JSONException e) {
                                    // A malformed reply or missing field is only logged; entries
                                    // parsed before the error stay in giftList, but no message is
                                    // sent, so the list is never shown.
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        };
        myHandler.post(runnable2);
    }

    private RequestParams makeParams2() {
        RequestParams params = new RequestParams();
        // The token parameter is the MD5 of the user token joined with a fixed suffix; the other
        // request builders compute the same value.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+ "TOKEN_SALT_PLACEHOLDER"));
        return params;
    }
    /**
     * Created during construction on the main thread, so its messages run on the main looper and
     * may update views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_GET_GIFT_LIST:

                    // The adapter reads giftList directly; each row keeps its chosen count in the
                    // shared array, not in its views.
                    lv.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return giftList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return giftList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {

                            final String data[] = giftList.get(position);

                            final ViewHolder holder;
                            // Listeners are attached only when a row view is first inflated; they
                            // go through holder.data, which is rebound below for every position,
                            // so a recycled row acts on the gift it currently shows.
                            if (convertView == null) {
                                holder = new ViewHolder();
                                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_company_add_gift_list, null);

                                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                                holder.storeNum = (TextView) convertView.findViewById(R.id.storeNum);
                                holder.cutBuyNum = (TextView) convertView.findViewById(R.id.cutBuyNum);
                                holder.priNameTv = (TextView) convertView.findViewById(R.id.priNameTv);
                                holder.buyNumTv = (TextView) convertView.findViewById(R.id.buyNumTv);
                                holder.addBuyNum = (TextView) convertView.findViewById(R.id.addBuyNum);
                                holder.priIdTv = (TextView) convertView.findViewById(R.id.priIdTv);
                                holder.wealthOfGiftTv = (TextView) convertView.findViewById(R.id.wealthOfGiftTv);
                                holder.heatOfGiftTv = (TextView) convertView.findViewById(R.id.heatOfGiftTv);

                                holder.addBuyNum.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Adds one; the text watcher then caps the value at stock
                                        // and refreshes the totals, e.g. stock 3 with 3 chosen
                                        // becomes 4 and is set back to 3.
                                        holder.buyNumTv.setText("" + (Integer.parseInt(holder.buyNumTv.getText().toString()) + 1));
                                    }
                                });
                                holder.cutBuyNum.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Stops at zero so the count never goes negative.
                                        if (!holder.buyNumTv.getText().toString().equals("0")) {
                                            holder.buyNumTv.setText("" + (Integer.parseInt(holder.buyNumTv.getText().toString()) - 1));
                                        }
                                    }
                                });
                                holder.buyNumTv.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // Calling setText in this method re-enters the watcher;
                                        // the nested pass completes the update with the corrected
                                        // text, then this pass repeats it with the same value.
                                        String textOfNow = holder.buyNumTv.getText().toString();
                                        if (textOfNow.equals("")) {
                                            holder.buyNumTv.setText("0");
                                        }else{
                                            // Slot 3 is the stock quantity and larger counts are
                                            // clamped to it, e.g. stock 5 and text 7 becomes 5.
                                            if(Integer.parseInt(textOfNow) > Integer.parseInt(holder.data[3])){
                                                holder.buyNumTv.setText(holder.data[3]);
                                            }
                                        }

                                        int buyNumByNow = Integer.parseInt(holder.buyNumTv.getText().toString());
                                        // Writing through holder.data updates the shared giftList
                                        // entry that the confirm button reads later.
                                        holder.data[9] = "" + buyNumByNow;

                                        // Shows stock left after this choice, e.g. stock 5 with 2
                                        // chosen shows 3.
                                        holder.storeNum.setText(""+(Integer.parseInt(holder.data[3])-buyNumByNow));

                                        // Recompute the totals over all gifts, each with its own heat and wealth
                                        int heatTotalNum = 0;
                                        int wealthTotalNum = 0;
                                        int botTotalBuyNum = 0;
                                        // E.g. one gift with heat 3, wealth 10 and count 2 plus
                                        // one with heat 1, wealth 4 and count 1 gives heat 7,
                                        // wealth 24 and 3 items.
                                        for (int i = 0; i < giftList.size(); i++) {
                                            String[] gift = giftList.get(i);
                                            int selectCount = Integer.parseInt(gift[9]);
                                            if(selectCount > 0){
                                                int thisHeat = Integer.parseInt(gift[4]);
                                                int thisWealth = Integer.parseInt(gift[2]);
                                                botTotalBuyNum = botTotalBuyNum + selectCount;
                                                heatTotalNum = heatTotalNum + thisHeat*selectCount;
                                                wealthTotalNum = wealthTotalNum + thisWealth*selectCount;
                                            }

                                        }
                                        heatNumTv.setText(""+heatTotalNum);
                                        wealthNumTv.setText(""+wealthTotalNum);
                                        botBuyNumTv.setText(""+botTotalBuyNum);
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                convertView.setTag(holder);
                            } else {
                                holder = (ViewHolder) convertView.getTag();
                            }
                            // Must come before setting buyNumTv, because its watcher writes into
                            // holder.data and would otherwise write into the previous gift's
                            // array.
                            holder.data = data;
                            holder.priIdTv.setText(data[0]);
                            holder.priNameTv.setText(data[1]);
                            holder.wealthOfGiftTv.setText(data[2]);
                            holder.storeNum.setText(data[3]);
                            holder.heatOfGiftTv.setText(data[4]);
                            // Restores the saved count; this fires the watcher, which replaces the
                            // raw stock set above with stock minus count and refreshes the totals.
                            holder.buyNumTv.setText(data[9]);
                            ImageLoader.getInstance().displayImage(data[5], holder.iv, ImageLoaderUtils.showPicOptionsVideoImg);

                            return convertView;
                        }

                        // Per-row cache of views plus the gift array that row currently shows.
                        final class ViewHolder{
                            public String[] data;
                            public ImageView iv;
                            public TextView cutBuyNum,buyNumTv,addBuyNum;
                            public TextView priNameTv,priIdTv,wealthOfGiftTv,storeNum,heatOfGiftTv;
                        }
                    });
                    break;

                case NEED_GO_TO_BUY_SOME_GIFT:
                    // Not cancellable, so the user must choose: confirm opens the gift shop with
                    // cid, cancel only dismisses, and both close this screen.
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("库存中没有礼物,前往礼物商城购买。")
                            .setCancelable(false)
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(context,MyCompanyGiftGoodsActivity.class);
                                    intent.putExtra("cid",cid);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .show();
                    break;

                case HAVE_ADD_ONE_GIFT:
                    // Replies are counted, not matched to gifts, so their arrival order does not
                    // matter.
                    addedGiftTypeNum++;
                    // E.g. with three gifts selected, the third 200 reply starts the queue
                    // request; a non-200 reply never sends this message, so the count stays short
                    // and nothing is queued.
                    if(addedGiftTypeNum == typeOfGiftNum){
                        startPackageQueue();
                    }
                    break;

                case PACKAGE_QUEUE_SUCCESS:

                    Toast.makeText(MyCompanyAddGiftToPriceActivity.this,"礼包发送成功！",Toast.LENGTH_SHORT).show();
                    finish();

                    break;
            }
        }
    };


    private void startAddGiftToPri() {
        // Set before any request is posted so the handler compares against the full count, and the
        // counter is reset for this round.
        typeOfGiftNum = giftListNeedCommit.size();
        addedGiftTypeNum = 0;
        for (int i = 0; i < typeOfGiftNum; i++) {

            String[] giftInfo = giftListNeedCommit.get(i);
            // Copied to finals for the anonymous runnable; each pass posts its own runnable with
            // its own gift.
            final String giftId = giftInfo[0];

            final String giftNum = giftInfo[1];

            runnable3 = new Runnable() {
                @Override
                public void run() {
                    HttpUtils http = new HttpUtils();
                    http.configTimeout(8000);
                    http.configRequestThreadPoolSize(10);
                    http.configCurrentHttpCacheExpiry(0);
                    http.configResponseTextCharset("UTF-8");
                    http.send(HttpRequest.HttpMethod.GET,
                            "https://www.server.example/index.php/port/mycompany/addGift",
                            makeParams3(giftId,giftNum),
                            new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    Toast.makeText(MyCompanyAddGiftToPriceActivity.this,"连接超时，请检查你的网络！",Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    try {

                                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                                        int code = jsonObject.getInt("code");

                                        if (code == 200) {

                                            handler.sendEmptyMessage(HAVE_ADD_ONE_GIFT);

                                        } else {
                                            // The server's message is shown and this gift is not
                                            // counted toward the round.
                                            Toast.makeText(MyCompanyAddGiftToPriceActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                }
            };
            myHandler.post(runnable3);
        }


    }

    /**
     * Adds this gift's id and count, plus package_id and cid, to the hashed token.
     */
    private RequestParams makeParams3(String giftId, String giftNum) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("package_id",package_id);
        params.addQueryStringParameter("gift_id",giftId);
        params.addQueryStringParameter("num",giftNum);
        params.addQueryStringParameter("cid",cid);
        return params;
    }

    private void startPackageQueue() {
        // Sent once per round, after every addGift reply has been confirmed.
        runnable4  = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET,
                        "https://www.server.example/index.php/port/mycompany/packageQueue",
                        makeParams4(),
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Toast.makeText(MyCompanyAddGiftToPriceActivity.this,"连接超时，请检查你的网络！",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {

                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    int code = jsonObject.getInt("code");

                                    if (code == 200) {
                                        handler.sendEmptyMessage(PACKAGE_QUEUE_SUCCESS);
                                    } else {
                                        // On a refused queue request the message is shown and the
                                        // screen stays open.
                                        Toast.makeText(MyCompanyAddGiftToPriceActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        };
        myHandler.post(runnable4);
    }

    /**
     * Same token, package_id and cid as the add requests, without the gift fields.
     */
    private RequestParams makeParams4() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+"TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("package_id",package_id);
        params.addQueryStringParameter("cid",cid);
        return params;
    }

    /**
     * Each field holds the last task posted for its request; runnable3 is overwritten on every
     * loop pass.
     */
    private Runnable runnable1,runnable2,runnable3,runnable4;
}
