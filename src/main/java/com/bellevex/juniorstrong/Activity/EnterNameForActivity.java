/*
 * Collects sign-up details for a paid activity and posts them to the server. onCreate reads the
 * activity id, name and cost from the launching Intent. initView shows the cost and requires the
 * four starred fields before it passes the form values to submitMsg. submitMsg builds a POST body
 * with a hashed session token. On a code 200 reply it opens a dialog that either goes to
 * PayCostActivity with the same id, name and cost or simply leaves, and both buttons close this
 * screen. A non-200 reply toasts the server message, and a transport failure toasts the failure
 * text.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.MyViews.CustomDialog;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterNameForActivity extends Activity{
    private TextView title;
    private LinearLayout layout_back;
    private EditText et1,et2,et3,et4,et5,et7;
    private TextView et6,submitMsg;
    private RadioButton male,female;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private String id;
    private String name_activity;
    private String activity_cost;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_name_for);
        intent = getIntent();
        // These three values are only carried through: id is sent as act_id, and all three are
        // forwarded to the payment screen.
        id = intent.getStringExtra("id");
        name_activity = intent.getStringExtra("name_activity");
        activity_cost = intent.getStringExtra("activity_cost");
        layout_back = (LinearLayout)findViewById(R.id.ll_title_left);
        layout_back.setVisibility(View.VISIBLE);
        title = (TextView)findViewById(R.id.tv_title_text);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("报名信息");
        initView();
    }

    private void initView() {
        et1 = (EditText)findViewById(R.id.et1);
        et2 = (EditText)findViewById(R.id.et2);
        et3 = (EditText)findViewById(R.id.et3);
        et4 = (EditText)findViewById(R.id.et4);
        et5 = (EditText)findViewById(R.id.et5);
        et7 = (EditText)findViewById(R.id.et7);
        et6 = (TextView) findViewById(R.id.et6);
        // A currency sign is prefixed, so a cost extra of "50" displays as "¥ 50".
        et6.setText("¥ " + activity_cost);
        male = (RadioButton)findViewById(R.id.rbMale);
        female = (RadioButton)findViewById(R.id.rbFemale);
        submitMsg = (TextView) findViewById(R.id.btn_apply);
        submitMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, age, phone and address (et1 to et4) are required; et5 (email) and et7
                // (remarks) may stay empty.
                if (et1.getText().toString().isEmpty() || et2.getText().toString().isEmpty() || et3.getText().toString().isEmpty() || et4.getText().toString().isEmpty()){
                    Toast.makeText(EnterNameForActivity.this,"带*的内容不能为空！",Toast.LENGTH_SHORT).show();
                }else {
                    String sex;
                    // The value sent is the label text of the radio button; whenever male is not
                    // checked, female's label is used, even if neither is checked.
                    if (male.isChecked()) {
                        sex = male.getText().toString();
                    } else {
                        sex = female.getText().toString();
                    }
                    EnterNameForActivity.this.submitMsg(et1.getText().toString(), sex, et2.getText().toString(), et3.getText().toString(),
                            et4.getText().toString(), et5.getText().toString(), et7.getText().toString());
                }
            }
        });
    }

    private void submitMsg(String name, String sex, String age, String tel, String address, String email, String beizhu) {
        RequestParams params = new RequestParams();
        // The token is hashed the same way as elsewhere: session token plus a fixed suffix, passed
        // through MD5Utils.getMD5.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT"));
        params.addBodyParameter("act_id",id);
        params.addBodyParameter("name", name);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("age", age);
        params.addBodyParameter("tel", tel);
        params.addBodyParameter("address", address);
        // Optional fields are left out of the body entirely when empty instead of being sent as
        // blank strings.
        if (!email.isEmpty()){
            params.addBodyParameter("email", email);
        }
        if (!beizhu.isEmpty()){
            params.addBodyParameter("remarks", beizhu);
        }
        HttpUtils utils = new HttpUtils();
        utils.configTimeout(5000);
        utils.configRequestThreadPoolSize(10);
        utils.configResponseTextCharset("UTF-8");
        utils.configCurrentHttpCacheExpiry(0);
        utils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/index.php/port/activity/activity_information", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.shortToast(EnterNameForActivity.this,s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A non-JSON body or a missing or non-numeric code raises JSONException, which
                    // is only printed in the catch below, so the user sees no message.
                    if (jsonObject.getInt("code") == 200){
                        final CustomDialog.Builder dialog = new CustomDialog.Builder(EnterNameForActivity.this);
                        dialog.setTitle("报名信息填写成功！");
                        dialog.setMessage("活动名称：" + name_activity + "\n" + "活动费用：" + " ¥ " + activity_cost);
                        dialog.setPositiveButton("去交费",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The payment screen receives the name under the key
                                // "activity_title", not "name_activity".
                                Intent intent = new Intent(EnterNameForActivity.this,PayCostActivity.class);
                                intent.putExtra("id",id);
                                intent.putExtra("activity_title",name_activity);
                                intent.putExtra("activity_cost",activity_cost);
                                startActivity(intent);
                                dialog.dismiss();
                                // This screen closes after launching payment, so backing out of
                                // payment does not return to the filled form.
                                EnterNameForActivity.this.finish();
                            }
                        });
                        dialog.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Choosing to pay later still closes the form; the sign-up is
                                // already stored by the server at this point.
                                EnterNameForActivity.this.finish();
                            }
                        });
                        dialog.create().show();
                    }else {
                        Toast.makeText(EnterNameForActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
