/*
 * Shows the signed-in user's messages as a paged list with pull-to-refresh and load-more. From
 * each row the user can reply, jump to the sender's page, or open a delete screen, and a title
 * button deletes every message. onCreate starts a background HandlerThread and sets up the views;
 * initViews queues the message that builds the adapter over messageData, and onRefresh posts the
 * first page request to the background thread. Response callbacks append to messageData, refresh
 * the adapter and stop the spinners. page is shared between onRefresh, onLoad and the callbacks,
 * which roll it back when a load-more gets nothing.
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
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.MyViews.RefreshLayout;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.MessageBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: MessageCenterActivity.java
 * Description: messagecenter interface
 */
public class MessageCenterActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {
    private LinearLayout back;
    /**
     * Holds the reply panel; item clicks replace its contents and a sent reply empties it.
     */
    private LinearLayout contain;
    private ListView lv;
    /**
     * Created by the main handler, not in onCreate, and used by every response callback through
     * notifyDataSetChanged.
     */
    private BaseAdapter adapter;
    /**
     * Background looper that runs the Runnables posting the list, mark-read and delete-all
     * requests.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    /**
     * Reply text from the input box; makeParams3 reads this field, so it must be set before
     * replyMsg is called.
     */
    private String content;
    private Button tv_deleteAll;
    private EditText ed;
    private TextView sendMsg;
    /**
     * Hint for the open reply box, built on item click and put back by HideSoftInput after the
     * focus listener clears it.
     */
    private String curent_hintText = null;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    /**
     * One map per message, read by key: logo, name, addtime, neir, uidb, did, id and nichen.
     * Refreshes clear it and load-more appends to it.
     */
    private List<Map<String, String>> messageData = new ArrayList<Map<String, String>>();
    /**
     * Hold the most recently posted tasks; runnable2 is shared by markMessageRead and deleteAll,
     * which each overwrite it just before posting.
     */
    private Runnable runnable1;
    private Runnable runnable2;
    private RefreshLayout refreLayout;
    /**
     * One-based page sent with the list request; onLoad advances it before loading and the
     * callbacks step it back when that page yields nothing.
     */
    private int page = 1;

    /**
     * what codes for the main handler: build the adapter and listeners, or show the
     * no-more-messages toast.
     */
    private static final int FINISHED_GET_MESSAGEDATA = 1;
    private static final int TOAST_NO_MORE_MESSAGE = 2;

    /**
     * The no-argument Handler binds to the looper of the thread running the field initializer, the
     * main thread, so its cases may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISHED_GET_MESSAGEDATA:
                    // The adapter reads messageData live by position, so later changes show after
                    // notifyDataSetChanged without rebuilding it.
                    adapter = new BaseAdapter() {
                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            // Recycled rows keep their Holder in the view tag; only a fresh row is
                            // inflated and has its child views looked up.
                            Holder holder = null;
                            if (convertView != null) {
                                holder = (Holder) convertView.getTag();
                            } else {
                                convertView = getLayoutInflater().inflate(R.layout.item_message, null);
                                holder = new Holder();
                                holder.logoIv = (ImageView) convertView.findViewById(R.id.logoIv);
                                holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
                                holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
                                holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
                                holder.messageRedPoint = (ImageView)convertView.findViewById(R.id.messageRedPoint);
                                convertView.setTag(holder);
                            }

                            // Each field is read straight from the row's map; ImageLoader loads
                            // the logo URL using the person-head display options.
                            ImageLoader.getInstance().displayImage(messageData.get(position).get("logo"), holder.logoIv, ImageLoaderUtils.showPicOptionsPersonHead);
                            holder.titleTv.setText(messageData.get(position).get("name"));
                            holder.dateTv.setText(messageData.get(position).get("addtime"));
                            holder.contentTv.setText(messageData.get(position).get("neir"));
                            // A new listener is set on every bind so it captures the current
                            // position; a tap on the logo opens that sender's page by uidb.
                            holder.logoIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MessageCenterActivity.this, PersonPageActivity.class);
                                    intent.putExtra("personalhomepage", "other");
                                    intent.putExtra("otherwaytocenter", messageData.get(position).get("uidb"));
                                    startActivity(intent);
                                }
                            });
                            // did "0" marks an unread message, which gets the red dot and a
                            // mark-read request. The map entry is not changed here, so the request
                            // is sent again each time this row binds while did stays "0".
                            if(messageData.get(position).get("did").equals("0")) {
                                holder.messageRedPoint.setVisibility(View.VISIBLE);
                                markMessageRead(messageData.get(position).get("id"));
                            } else {
                                holder.messageRedPoint.setVisibility(View.INVISIBLE);
                            }
                            return convertView;
                        }

                        @Override
                        public long getItemId(int position) {
                            // Both methods return the position itself, so getItem gives no access
                            // to the message map.
                            return position;
                        }

                        @Override
                        public Object getItem(int position) {
                            return position;
                        }

                        @Override
                        public int getCount() {
                            return messageData.size();
                        }

                        // Caches the row's child views so findViewById runs once per inflated row.
                        class Holder {
                            ImageView logoIv,messageRedPoint;
                            TextView titleTv, dateTv, contentTv;
                        }
                    };
                    lv.setAdapter(adapter);
                    // A tap opens a reply panel for that message; a later tap replaces it because
                    // contain is emptied first.
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            // Hides the dot right away on the tapped row; the server side is
                            // handled by the mark-read call made at bind time.
                            view.findViewById(R.id.messageRedPoint).setVisibility(View.INVISIBLE);
                            View message_reply = LayoutInflater.from(MessageCenterActivity.this).inflate(R.layout.message_reply, null);
                            contain.removeAllViews();
                            contain.addView(message_reply);

                            sendMsg = (TextView) message_reply.findViewById(R.id.ib_video_comment);
                            ed = (EditText) message_reply.findViewById(R.id.mDetailsContentEt);
                            ed.setOnFocusChangeListener(onFocusAutoClearHintListener);
                            // The hint is built from the sender's nichen value and also saved in
                            // curent_hintText so it can be put back after focus clears it.
                            curent_hintText = "回复 " + messageData.get(position).get("nichen") + ":";
                            ed.setHint(curent_hintText);
                            sendMsg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the text at click time into the content field, which
                                    // makeParams3 then sends; empty text only shows a toast and
                                    // sends nothing.
                                    content = ed.getText().toString();
                                    if (content.isEmpty()) {
                                        Toast.makeText(MessageCenterActivity.this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The panel is removed right after the request is sent,
                                        // without waiting for the reply result.
                                        replyMsg(messageData.get(position).get("id"));
                                        contain.removeAllViews();
                                    }
                                }
                            });

                        }
                    });
                    // A long press asks DeleteMessageActivity to confirm deleting the message,
                    // passing its id and list position; the position comes back in
                    // onActivityResult under request code 200.
                    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            contain.removeAllViews();
                            Intent intent = new Intent();
                            intent.setClass(MessageCenterActivity.this, DeleteMessageActivity.class);
                            intent.putExtra("taskid", messageData.get(position).get("id"));
                            intent.putExtra("Position",position);
                            startActivityForResult(intent, 200);
                            // Returning true consumes the long press so the tap handler does not
                            // also open a reply panel.
                            return true;
                        }
                    });

                    break;
                case TOAST_NO_MORE_MESSAGE:
                    Toast.makeText(MessageCenterActivity.this, "没有更多消息了", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Activity onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        // The thread is started before getLooper so the Handler below is bound to a live looper.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        // Views come first because the first request's callbacks use refreLayout, tv_deleteAll and
        // the adapter.
        initViews();
        // Loads page 1 as a refresh, the same path as a pull-down.
        onRefresh();
    }

    /**
     * Initiate layout elements
     */
    private void initViews() {
        lv = ((ListView) findViewById(R.id.lv));
        tv_deleteAll = (Button) findViewById(R.id.btn_title_right);
        contain = (LinearLayout) findViewById(R.id.message_reply_contain);
        refreLayout = (RefreshLayout)findViewById(R.id.rl_messagelist_load);
        refreLayout.setOnRefreshListener(this);
        refreLayout.setOnLoadListener(this);
        // Asks for confirmation first; only the positive button calls deleteAll, and the negative
        // one just closes the dialog.
        tv_deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MessageCenterActivity.this).setTitle("提示").setMessage("确定删除所有信息？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAll();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Queued rather than run inline, so the adapter is built once the main looper handles it
        // after onCreate returns.
        handler.sendEmptyMessage(FINISHED_GET_MESSAGEDATA);
    }

    /**
     * Load the data
     */

    private void initData(final boolean IF_REFRESHING) {
        // IF_REFRESHING true means replace the list with page 1; false means append the page
        // onLoad has just advanced to.
        runnable1 = new Runnable() {// make a task
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                // timeout
                http.configTimeout(20000);
                // Each call makes a new HttpUtils with a 20-second timeout, a pool of up to 10
                // request threads and UTF-8 response text.
                http.configRequestThreadPoolSize(10);
                http.configResponseTextCharset("UTF-8");
                // makeParams runs when the task runs, so it sends whatever page holds at that
                // moment.
                http.send(HttpRequest.HttpMethod.POST,
                        "https://www.api-server.example/index.php/port/msg/show_list",
                        makeParams(), new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String message) {
                                // Both spinners are stopped because this callback serves
                                // pull-to-refresh and load-more alike.
                                refreLayout.setRefreshing(false);
                                refreLayout.setLoading(false);
                                // Undo the increment from onLoad so the same page is asked for on
                                // the next load-more; a refresh already set page to 1.
                                if (!IF_REFRESHING) {
                                    page--;
                                }
                                Toast.makeText(MessageCenterActivity.this, "shibai--> " + message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    // Code 204 means the server has no data for this page; it
                                    // returns before the list is touched, so a refresh that gets
                                    // 204 keeps the old rows.
                                    if (jsonObject.getInt("code") == 204) {
                                        refreLayout.setRefreshing(false);
                                        refreLayout.setLoading(false);
                                        // Runs for refreshes too: page goes from 1 to 0 after a
                                        // refresh, or from 3 back to 2 after loading page 3.
                                        page--;
                                        handler.sendEmptyMessage(TOAST_NO_MORE_MESSAGE);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Malformed JSON goes through the failure path, which stops
                                    // the spinners and undoes a load-more page step.
                                    onFailure(null, e.getMessage());
                                    return;
                                }
                                // On refresh the old rows are cleared only now, after a good
                                // response, so they stay on screen while the request is running.
                                if(IF_REFRESHING){
                                    // Removing every element of the list from itself leaves it
                                    // empty.
                                    messageData.removeAll(messageData);
                                    adapter.notifyDataSetChanged();
                                }
                                Gson json = new Gson();
                                MessageBean messageInfor = json.fromJson(responseInfo.result, MessageBean.class);
                                // Only code 200 appends data and stops the spinners.
                                if (messageInfor.getCode() == 200) {
                                    List<Map<String, String>> newData = messageInfor.getData();
                                    for (int i = 0; i < newData.size(); i++) {
                                        messageData.add(newData.get(i));
                                    }
                                    adapter.notifyDataSetChanged();
                                    refreLayout.setRefreshing(false);
                                    refreLayout.setLoading(false);
                                }
                                // The delete-all button is shown only while the list has rows,
                                // hidden after an empty result.
                                if(messageData.size() == 0){
                                    tv_deleteAll.setVisibility(View.GONE);
                                } else {
                                    tv_deleteAll.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );
            }


        };
        // Runs the task on the background looper; the request itself is handed to HttpUtils from
        // there.
        myHandler.post(runnable1);
    }

    /**
     * the parameter of task1
     */
    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // Each request signs the user's token by hashing it with a fixed suffix through MD5Utils,
        // and this method sends the hash with the page number as query parameters.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("page", "" + page);
        return params;
    }
    /**
     * the parameter of task2
     */
    private RequestParams makeParams2(String id) {
        RequestParams params = new RequestParams();
        // Unlike the others, the mark-read request puts its token and message id in the POST body.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("id", id);
        return params;
    }

    private RequestParams makeParams3(String id) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("id", id);
        // content comes from the field set by the send button, not from a parameter.
        params.addQueryStringParameter("content",content);
        return params;
    }
    /**
     * readmessage
     */
    private void markMessageRead(final String id) {
        // Marks one message as read on the server without waiting for the result; success and
        // failure are both ignored, and the list is not reloaded.
        runnable2 = new Runnable() {// make a task
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                // timeout
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.POST,
                        "https://www.api-server.example/index.php/port/msg/m_state",
                        makeParams2(id), new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String message) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                            }
                        }
                );
            }


        };
        myHandler.post(runnable2);
    }


    /**
     * clear all messages
     */
    private void deleteAll() {
        // Deletes all of the user's messages on the server, then shows the server's message text
        // as a toast.
        runnable2 = new Runnable() {// make a task
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                // timeout
                http.configTimeout(20000);
                http.configRequestThreadPoolSize(10);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.POST,
                        "https://www.api-server.example/index.php/port/msg/m_destroy1",
                        makeDeleteAllParams(), new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException error, String message) {
                                Toast.makeText(MessageCenterActivity.this, "shibai--> " + message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    Toast.makeText(MessageCenterActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    // On code 200 the screen is rebuilt by starting a new instance
                                    // and finishing this one, which reloads from page 1 and shows
                                    // the emptied list.
                                    if (jsonObject.getInt("code") == 200) {
                                        Intent intent = new Intent(MessageCenterActivity.this, MessageCenterActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            }


        };
        myHandler.post(runnable2);
    }

    private RequestParams makeDeleteAllParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        return params;
    }

    /**
     * Called from the tap handler on the main thread rather than through myHandler; the reply goes
     * as a GET with token, message id and content in the query string.
     */
    private void replyMsg(String id){
        HttpUtils http = new HttpUtils();
        // timeout
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.api-server.example/index.php/port/msg/m_receive",
                makeParams3(id), new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String message) {
                        Toast.makeText(MessageCenterActivity.this, "shibai--> " + message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            Toast.makeText(MessageCenterActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after the toast or after a parse error, so the reply panel is
                        // emptied either way.
                        contain.removeAllViews();
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the delete screen, request code 200, removes a row; cancelled or
        // other results change nothing.
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode){
                    case 200:
                        // getIntExtra returns an int, so remove takes it as an index; a missing
                        // extra removes position 0.
                        messageData.remove(data.getIntExtra("Position",0));
                        adapter.notifyDataSetChanged();
                        break;
                }
        }
    }

    @Override
    public void onLoad() {
        // Fewer than 10 rows is taken to mean there is no further page, so the spinner stops with
        // no request. With 7 rows loading ends; with 10, page goes to 2 and a load is made.
        if (messageData.size() < 10) {
            refreLayout.setLoading(false);
        } else {
            page += 1;
            initData(false);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes makeParams ask for the first page, and initData(true) replaces the
        // list.
        page = 1;
        initData(true);
    }

    /**
     * Static and stateless, so one listener is shared by every reply box; it works only on the
     * view passed in.
     */
    private static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText textView = (EditText) v;
            if (hasFocus) {
                String hint = textView.getHint().toString();
                // On focus gain the hint is stored in the view's tag and cleared, so the box looks
                // empty while being typed in.
                textView.setTag(hint);
                textView.setHint("");
            }
        }
    };
    /**
     * Hide the soft keyboard when the screen is touched outside the focused input field
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only the first touch of a gesture, and the event is always passed on, so views
        // still get the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isHideInput(view, ev)) {
                HideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Judge whether the touch lies outside the focused EditText, so the soft input can be hidden
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        boolean isHideInput = false;
        // Only a focused EditText counts; with no focus or another view type the keyboard is left
        // alone.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // Window coordinates match the event's X and Y here, since the Activity gets them
            // before any child view offsets them.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons put a touch exactly on an edge outside the box, so it hides the
            // keyboard. Inside, the hint is cleared on ed, the field set when the reply panel
            // opened.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // Touch inside the input field
                ed.setHint("");
                isHideInput = false;

            } else {
                isHideInput = true;
            }

        }
        return isHideInput;
    }

    private void HideSoftInput(IBinder token) {
        // Puts back the reply hint the focus listener cleared, then asks the input method to hide
        // the keyboard for that window. This uses ed, so it assumes a reply panel has been opened.
        if (token != null) {
            ed.setHint(curent_hintText);
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            /**
             * Hide software keyboard
             */
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
