/*
 * Feedback form: the user types an advice text plus an optional contact name and phone, and submit
 * posts them to the server's feedback endpoint. The submit listener rejects empty advice,
 * makeParams builds the form body, and submitAdvice sends it. On a 200 code submitAdvice clears
 * all three fields; any other reply keeps them. dispatchTouchEvent hides the soft keyboard when a
 * touch lands outside the focused field, and a shared focus listener blanks the hints of the two
 * contact fields when they gain focus.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgementResqonseActivity extends Activity{
    private LinearLayout backBtn;
    private TextView title;
    private EditText responseMsg;
    private EditText contact;
    private EditText contactPhone;
    private TextView submit;
    private String advice;                   //反馈意见内容
    private String contacts;                 //联系人
    private String contactNum;               //联系方式 
    /**
     * Initialised with the activity itself. Used for the toasts shown by the listeners and
     * callbacks.
     */
    private Context context =this;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_judgement_resqonse);
        title = (TextView) findViewById(R.id.tv_title_text);
        title.setText("意见反馈");
        backBtn = (LinearLayout) findViewById(R.id.ll_title_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        responseMsg = (EditText) findViewById(R.id.adviceMsg);
        contact = (EditText) findViewById(R.id.contact);
        contactPhone = (EditText) findViewById(R.id.contactPhone);
        submit = (TextView) findViewById(R.id.submitBtn);

        // Only the two contact fields get the hint-clearing focus behaviour; the advice field
        // keeps its hint.
        contact.setOnFocusChangeListener(onFocusAutoClearHintListener);
        contactPhone.setOnFocusChangeListener(onFocusAutoClearHintListener);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshots all three inputs into fields at click time; makeParams reads those
                // fields, not the views.
                advice = responseMsg.getText().toString();
                contacts = contact.getText().toString();
                contactNum = contactPhone.getText().toString();
                // isEmpty only catches a blank string, so advice made of spaces is still sent.
                if (advice.isEmpty()){
                    Toast.makeText(context,"反馈意见不能为空！",Toast.LENGTH_SHORT).show();
                }else{
                    makeParams();
                }
            }
        });
    }

    /**
     * content is always sent. name and tel are added only when non-empty, so the server gets no
     * field rather than an empty one.
     */
    private void makeParams() {
        RequestParams params = new RequestParams();
        if (userInfo.isLogin()){
        }
        params.addBodyParameter("content",advice);
        if (!contacts.isEmpty())
            params.addBodyParameter("name",contacts);
        if (!contactNum.isEmpty())
            params.addBodyParameter("tel",contactNum);
        submitAdvice(params);
    }

    //提交反馈意见
    private void submitAdvice(RequestParams params) {
        // Same client settings as the payment screen: 20-second timeout, no caching, UTF-8
        // replies.
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.POST,"https://www.app.example/index.php/port/feedback/user_information",
                params,new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure the typed text stays in the fields, so the user can resubmit
                        // without retyping.
                        Toast.makeText(context,"连接超时，请检查你的网络！",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.result);
                            // Only a 200 code clears the form. Other codes show the server message
                            // and keep the input. JSON without a code or message field is only
                            // logged.
                            if (jsonObject.getInt("code")==200){
                                responseMsg.setText("");
                                contact.setText("");
                                contactPhone.setText("");
                                Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * OnFocusChangeListener，在获取焦点时自动清空提示
     */
    private static View.OnFocusChangeListener onFocusAutoClearHintListener = new View
            .OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast assumes the listener is attached only to EditText views, as in onCreate.
            EditText textView = (EditText)v;
            if (hasFocus){
                // The current hint is stored in the view's tag before it is cleared; losing focus
                // takes no action here.
                String hint = textView.getHint().toString();
                textView.setTag(hint);
                textView.setHint("");
            }
        }
    };
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked. super is always called afterwards, so the touch
        // still reaches the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            View view = getCurrentFocus();
            // getCurrentFocus can be null; isHideInput returns false for null, so the window token
            // is never read in that case.
            if (isHideInput(((EditText)view), ev)){
                HideSoftInput(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Returns true when the touch falls outside the focused field's on-screen rectangle, which is
     * the signal to hide the keyboard.
     */
    private boolean isHideInput(EditText editText, MotionEvent ev) {
        if (editText != null && (editText instanceof EditText)) {
            int[] l = { 0, 0 };
            editText.getLocationInWindow(l);
            // Example: a location of (40, 300), width 600 and height 120 give right 640 and bottom
            // 420. A touch at (650, 350) is outside and returns true. Because the comparisons are
            // strict, a touch exactly on an edge also counts as outside.
            int left = l[0], top = l[1], bottom = top + editText.getHeight(), right =
                    left + editText.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                // A tap inside the field also blanks its hint, including for the advice field.
                editText.setHint("");
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * 隐藏键盘
     *
     * @param windowToken
     */
    private void HideSoftInput(IBinder windowToken) {
        // With no window token there is nothing to hide from, so the call is skipped.
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
