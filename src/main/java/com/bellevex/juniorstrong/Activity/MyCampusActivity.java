/*
 * Shows the management screen for one school, named by the "school" extra. It fetches the school's
 * details and a count of entries, then fills the text fields, the logo and a badge. Taps go to the
 * edit, logo upload, video, student, application and delete actions. The entry count reaches the
 * badge through the number field and a handler message. Child screens started for a result trigger
 * reloads in onActivityResult. Deleting asks for confirmation first and closes the screen only
 * when the server answers with code 200.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bellevex.juniorstrong.MyViews.CustomDialog;
import com.bellevex.juniorstrong.MyViews.PopWindowSelectPic;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.CampusMsgBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCampusActivity extends Activity implements View.OnClickListener {
    private LinearLayout back, school_delete, apply_inert, school_video, school_student;
    /**
     * initMsg fills tv1 to tv4 with the school's name, contacts, institution number and city.
     * apply_num is the badge for the count fetched by loadStudentData.
     */
    private TextView title_text, tvLogo, tv1, tv2, tv3, tv4, apply_num;
    private Button btn_right;
    private Intent intent;
    /**
     * Read once from the "school" extra in onCreate and sent as sch_id in every request, so all
     * three endpoints address the same school.
     */
    private String school_id;
    /**
     * Starts as an empty bean and is replaced by the parsed details. onClick copies its fields
     * into the edit screen, so those extras are whatever the last successful loadMsg produced.
     */
    private CampusMsgBean campusMsgBean = new CampusMsgBean();
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private PopWindowSelectPic popWindowSelectPic;
    private LinearLayout ll_main;
    private ImageView imageLogo;
    private static final int SUCCESS_GET_COUNT = 1;
    /**
     * Written by the list callback and read by the handler; it holds the length of the last
     * fetched data array.
     */
    private int number;
    /**
     * Built during construction on the main thread, so it is bound to the main looper and updates
     * the badge there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SUCCESS_GET_COUNT:
                    // A count of 3 shows the badge with "3". A count of 0 makes it INVISIBLE,
                    // which keeps its layout space instead of collapsing it.
                    if (number > 0) {
                        apply_num.setVisibility(View.VISIBLE);
                        apply_num.setText("" + number);
                    } else {
                        apply_num.setVisibility(View.INVISIBLE);
                    }

                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_campus);

        intent = getIntent();
        school_id = intent.getStringExtra("school");
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text = (TextView) findViewById(R.id.tv_title_text);
        btn_right = (Button) findViewById(R.id.btn_title_right);
        // The title reads "School management" and the right button reads "Edit info". The button
        // stays unwired until initMsg runs after the details arrive.
        btn_right.setText("修改资料");
        title_text.setText("学校管理");
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // send returns before its reply is handled, so calling loadMsg before init still leaves
        // the text views looked up by the time initMsg uses them.
        loadMsg();
        init();
        loadStudentData();

    }

    private void init() {
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tvLogo = (TextView) findViewById(R.id.tvlogo);
        imageLogo = (ImageView) findViewById(R.id.image_logo);
        // Underlined HTML text makes the label look like a link for changing the school icon.
        tvLogo.setText(Html.fromHtml("<u>修改学校图标</u>"));


        school_student = (LinearLayout) findViewById(R.id.school_student);

        school_video = (LinearLayout) findViewById(R.id.school_video);
        apply_inert = (LinearLayout) findViewById(R.id.insert_apply);
        school_delete = (LinearLayout) findViewById(R.id.school_delete);
        apply_num = (TextView) findViewById(R.id.applyNumTv);
        school_video.setOnClickListener(this);
        school_student.setOnClickListener(this);
        apply_inert.setOnClickListener(this);
        school_delete.setOnClickListener(this);
        tvLogo.setOnClickListener(this);
    }

    private void loadStudentData() {
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 keeps a reload after returning from a child screen from being served
        // a cached reply.
        http.configTimeout(5000);
        http.configRequestThreadPoolSize(10);
        http.configCurrentHttpCacheExpiry(0L);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.GET, "https://www.campus-portal.example/index.php/port/institution/sch_lis", makeParams1(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String s) {
                // On failure the server's error text is toasted and the badge keeps its previous
                // state.
                ToastUtil.shortToast(MyCampusActivity.this, s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The count is the length of "data". A reply without that array throws, and
                    // both number and the badge stay unchanged.
                    number = jsonArray.length();
                    handler.sendEmptyMessage(SUCCESS_GET_COUNT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private RequestParams makeParams1() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sch_id", school_id);
        // Asks for up to 999 entries in one request, so the array length can serve as the count
        // without paging.
        params.addQueryStringParameter("count", "999");

        return params;
    }

    /**
     * The edit button is shown and wired only here, so it cannot open the edit screen with the
     * empty initial bean.
     */
    private void initMsg() {
        tv1.setText(campusMsgBean.getName());
        tv2.setText(campusMsgBean.getContacts());
        tv3.setText(campusMsgBean.getInstitution_number());
        tv4.setText(campusMsgBean.getCity());
        ImageLoader.getInstance().displayImage(campusMsgBean.getLogo(), imageLogo, ImageLoaderUtils.showPicOptionsVideoImg);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(this);
    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("sch_id", school_id);
        return params;
    }

    /**
     * Fetches the school's details and, on code 200, parses the first element of "data" into
     * campusMsgBean and fills the views.
     */
    private void loadMsg() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, "https://www.campus-portal.example/index.php/port/institution/sch_content", makeParams(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String s) {
                Toast.makeText(MyCampusActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // "data" is read before the code check, so a reply missing that array throws
                    // JSONException. The exception is printed and the views stay blank.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonObject.getInt("code") == 200) {
                        Gson json = new Gson();
                        // Only index 0 is used. Its JSON text is handed to Gson, which maps the
                        // fields onto CampusMsgBean.
                        campusMsgBean = json.fromJson(jsonArray.getString(0), CampusMsgBean.class);
                        initMsg();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the delete request for this school with the hashed user token. The server's message is
     * shown whatever the outcome.
     */
    private void deleteSchool() {
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        http.configRequestThreadPoolSize(10);
        http.configResponseTextCharset("UTF-8");
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, "https://www.campus-portal.example/index.php/port/institution/user_del", makeParamsDelete(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String s) {
                Toast.makeText(MyCampusActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The server's message is toasted for every code, so a refusal is also
                    // reported to the user.
                    Toast.makeText(MyCampusActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("code") == 200) {
                        // The screen closes only on code 200; any other code leaves the user on
                        // it.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private RequestParams makeParamsDelete() {
        RequestParams params = new RequestParams();
        // The token is the MD5 of the stored user token followed by a fixed suffix, as in the
        // other authenticated requests.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "<TOKEN_SALT>"));
        params.addQueryStringParameter("sch_id", school_id);
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 0 is the edit screen. Result 111 from it reloads the details from the server.
        if (requestCode == 0 && resultCode == 111) {
            loadMsg();
        } else if (resultCode == 123) {
            ImageLoader.getInstance().displayImage(data.getStringExtra("url"), imageLogo, ImageLoaderUtils.showPicOptionsVideoImg);
        }

        // A separate if, so returning from the application screen (request 1010) refreshes the
        // badge whatever its result code.
        if (requestCode == 1010) {
            loadStudentData();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_right:
                // This local intent stays in scope for the remaining cases of the switch,
                // shadowing the field.
                Intent intent = new Intent(this, ChangeCampusMsgActivity.class);
                intent.putExtra("name", campusMsgBean.getName());
                intent.putExtra("contacts", campusMsgBean.getContacts());
                intent.putExtra("institution_number", campusMsgBean.getInstitution_number());
                intent.putExtra("city", campusMsgBean.getCity());
                intent.putExtra("address", campusMsgBean.getAddress());
                intent.putExtra("email", campusMsgBean.getEmail());
                intent.putExtra("content", campusMsgBean.getContent());
                intent.putExtra("sch_id", school_id);
                startActivityForResult(intent, 0);
                break;
            case R.id.tvlogo:
                // this.intent is needed because the local intent declared above shadows the field
                // here. Its "school" extra is the same value as school_id.
                popWindowSelectPic = new PopWindowSelectPic(this, "user", "/institution/update_sch_avatar", 123,this.intent.getStringExtra("school"));
                popWindowSelectPic.showAtLocation(ll_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.school_video:
                Intent video = new Intent(this, CampusVideoManageActivity.class);
                video.putExtra("school", school_id);
                startActivity(video);
                break;
            case R.id.school_student:
                Intent student = new Intent(this, CampusStudentManageActivity.class);
                student.putExtra("school", school_id);
                startActivity(student);
                break;
            case R.id.insert_apply:
                Intent apply = new Intent(this, CampusInsertApplyActivity.class);
                apply.putExtra("school", school_id);
                // Started for a result with 1010 so onActivityResult can refresh the badge count
                // afterwards.
                startActivityForResult(apply, 1010);
                break;
            case R.id.school_delete:
                // The dialog is titled "Notice" and warns that a cancelled school cannot be
                // recovered and asks whether to continue. The buttons are "Yes" and "No".
                CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                dialog.setTitle("提示");
                dialog.setMessage("注销学校后将无法找回，是否继续注销?");
                dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is started before the dialog is dismissed. The screen itself
                        // closes later, from the delete callback.
                        deleteSchool();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
                break;
        }
    }

}
