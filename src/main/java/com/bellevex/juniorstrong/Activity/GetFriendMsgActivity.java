package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.bean.FinFriendOkBean;
import com.bellevex.juniorstrong.bean.FindFriendNoBean;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻找好友页面
 */
public class GetFriendMsgActivity extends Activity {
    private static final int SUCCESS_GET_DATA = 2;
    private static final int SUCCESS_CHANGE_INFORMATION = 1;
    private static final int SUCCESS_GET_INFORMATION = 0;
    private Context context = this;
    private TextView tv_title_text;
    private UserInfo userInfo = UserInfo.sharedUserInfo();
    private LinearLayout back;

    private List<FinFriendOkBean> list_ok = new ArrayList<>();
    private List<FindFriendNoBean> list_no = new ArrayList<>();
    private FriendListAdapter okAdapter;
    private FriendListAdapter noAdapter;
    private ListView find_friend_no;
    private ListView find_friend_ok;
    private int list_phone_index = 0;
    private List<String> list_phone = new ArrayList<>();
    private int friendActionState = 0;
    private RelativeLayout img_finding;
    private boolean isload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_friend_msg);

        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        back = (LinearLayout) findViewById(R.id.ll_title_left);
        img_finding = (RelativeLayout) findViewById(R.id.isfinding);
        img_finding.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_text.setText("查找好友");
        find_friend_no = (ListView) findViewById(R.id.find_friend_no);
        find_friend_ok = (ListView) findViewById(R.id.find_friend_ok);

        getPeopleInPhone();

    }

    /**
     * 从通讯录获取全部的信息，每100条分为一组插入链表
     */
    private void getPeopleInPhone() {

        JSONArray json = new JSONArray();

        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            if (cursor.getPosition() != 0 && cursor.getPosition() % 100 == 0) {
                list_phone.add(json.toString());
                json = new JSONArray();
                JSONObject jo = new JSONObject();
                // 取得联系人名字
                int indexPeopleName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int indexPhoneNum = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String strPeopleName = cursor.isNull(indexPeopleName) ? "" : cursor.getString(indexPeopleName).trim();
                if (strPeopleName.length() > 11) {
                    strPeopleName = strPeopleName.substring(strPeopleName.length() - 11, strPeopleName.length());
                }
                String strPhoneNum = cursor.getString(indexPhoneNum).replace(" ", "");
                try {
                    jo.put("peopleName", strPeopleName);
                    jo.put("phoneNum", strPhoneNum);
                    json.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jo = new JSONObject();
                // 取得联系人名字
                int indexPeopleName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int indexPhoneNum = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String strPeopleName = cursor.isNull(indexPeopleName) ? "" : cursor.getString(indexPeopleName).trim();
                if (strPeopleName.length() > 11) {
                    strPeopleName = strPeopleName.substring(strPeopleName.length() - 11, strPeopleName.length());
                }
                String strPhoneNum = cursor.getString(indexPhoneNum).replace(" ", "");
                try {
                    jo.put("peopleName", strPeopleName);
                    jo.put("phoneNum", strPhoneNum);
                    json.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
        list_phone.add(json.toString());
        sendPhoneList(list_phone.get(list_phone_index));
        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * 请求网络获取数据
     * 解析成bean存入链表
     */
    private void getFriendMsg(RequestParams params) {
        HttpUtils http = new HttpUtils();
        http.configTimeout(20000);
        // 设置最大并发请求数为10
        http.configRequestThreadPoolSize(10);
        // 缓存过期时间设为0
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.youthapp.example/index.php/port/Mail_list",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        img_finding.setVisibility(View.GONE);

                        Toast.makeText(context, "连接超时，请检查你的网络！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        list_phone_index++;

                        try {

                            JSONObject jsonObject = new JSONObject(responseInfo.result);

                            if (jsonObject.getInt("code") == 200) {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

                                JSONArray arrayOk = jsonObject1.getJSONArray("ok");
                                JSONArray arrayNo = jsonObject1.getJSONArray("no");

                                FinFriendOkBean fb;
                                FindFriendNoBean fn;
                                Gson json = new Gson();

                                for (int i = 0; i < arrayOk.length(); i++) {
                                    fb = json.fromJson(arrayOk.getString(i), FinFriendOkBean.class);
                                    list_ok.add(fb);
                                }

                                for (int i = 0; i < arrayNo.length(); i++) {
                                    fn = json.fromJson(arrayNo.getString(i), FindFriendNoBean.class);
                                    list_no.add(fn);
                                }

                                if (isload) {
                                    okAdapter.notifyDataSetChanged();
                                    noAdapter.notifyDataSetChanged();
                                } else {
                                    handler.sendEmptyMessage(SUCCESS_GET_INFORMATION);
                                    isload = true;
                                }

                                handler.sendEmptyMessage(SUCCESS_GET_DATA);
                            } else {
                                img_finding.setVisibility(View.GONE);

                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * 发起请求的参数
     */
    private void sendPhoneList(String phone) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("phone", phone);
        getFriendMsg(params);

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_GET_INFORMATION:
                    img_finding.setVisibility(View.GONE);
                    okAdapter = new FriendListAdapter("ok");
                    noAdapter = new FriendListAdapter("no");
                    find_friend_ok.setAdapter(okAdapter);
                    find_friend_no.setAdapter(noAdapter);
                    find_friend_ok.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, PersonPageActivity.class);
                            intent.putExtra("otherwaytocenter", list_ok.get(position).getId());
                            intent.putExtra("personalhomepage", "other");
                            startActivity(intent);
                        }
                    });
                    break;

                case SUCCESS_CHANGE_INFORMATION:
                    okAdapter.notifyDataSetInvalidated();
                    break;
                case SUCCESS_GET_DATA:
                    if (list_phone_index < list_phone.size()) {
                        sendPhoneList(list_phone.get(list_phone_index));
                    }

                    break;
                default:

                    break;
            }
        }
    };

    class FriendListAdapter extends BaseAdapter {
        private String listWay;

        public FriendListAdapter(String listWay) {
            this.listWay = listWay;
        }

        class Holder {
            ImageView logoIv;

            TextView nameTv;

            TextView nikeNameTv;

            TextView guanzhuTv;

            LinearLayout nicheng;

        }

        @Override
        public int getCount() {
            return listWay.equals("ok") ? list_ok.size() : list_no.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_find_friend, null);
                holder = new Holder();
                holder.logoIv = (ImageView) convertView.findViewById(R.id.iv_personpage_head);
                holder.nameTv = (TextView) convertView.findViewById(R.id.tv_personpage_username);
                holder.nikeNameTv = (TextView) convertView.findViewById(R.id.tv_findf_nikename);
                holder.guanzhuTv = (TextView) convertView.findViewById(R.id.find_friend_guanzhu);
                holder.nicheng = (LinearLayout) convertView.findViewById(R.id.find_friend_nicheng);
                convertView.setTag(holder);
            }

            if (listWay.equals("ok")) {

                holder.nicheng.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(list_ok.get(position).getLogo(), holder.logoIv, ImageLoaderUtils.showPicOptionsPersonHead);
                holder.nameTv.setText(list_ok.get(position).getPeopleName());

                if (list_ok.get(position).getNichen().isEmpty()) {
                    holder.nikeNameTv.setText("Ta没有设置昵称");
                } else {
                    holder.nikeNameTv.setText(list_ok.get(position).getNichen());
                }

                final Holder finalHolder = holder;
                if (list_ok.get(position).getFriend().equals("1")) {
                    holder.guanzhuTv.setText("取消关注");
                    holder.guanzhuTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setGuanZhuBtn(finalHolder.guanzhuTv.getText().toString(), list_ok.get(position).getId(), position);
                        }
                    });
                } else if (list_ok.get(position).getFriend().equals("0")) {
                    holder.guanzhuTv.setText("+关注");
                    holder.guanzhuTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setGuanZhuBtn(finalHolder.guanzhuTv.getText().toString(), list_ok.get(position).getId(), position);
                        }
                    });
                }


            } else if (listWay.equals("no")) {
                holder.nicheng.setVisibility(View.INVISIBLE);
                holder.nameTv.setText(list_no.get(position).getPeopleName());
                holder.guanzhuTv.setBackgroundResource(R.drawable.btn_bg_main);
                holder.guanzhuTv.setText("邀请好友");
                holder.guanzhuTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String num = list_no.get(position).getPhoneNum();
                        String content_msg = "欢迎点击下载少年强APP，可以为身边的小朋友建立个人手机电视台，记录孩子成长。它还可以让孩子免费复习预习功课！"
                                + "  http://a.app.qq.com/o/simple.jsp?pkgname=com.bellevex.juniorstrong#opened";
                        doSendSMSTo(num, content_msg);
                    }
                });

            }

            return convertView;
        }


        private void setGuanZhuBtn(String buttonText, String uid, int position) {

            friendActionState = 0;

            if (buttonText.equals("+关注")) {
                makeFriendStatues(uid, "https://www.youthapp.example/index.php/port/friends/create", position, buttonText);
            } else {
                makeFriendStatues(uid, "https://www.youthapp.example/index.php/port/friends/destroy", position, buttonText);
            }
        }

        private void makeFriendStatues(String uid, String url, int position, String buttonText) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
            params.addBodyParameter("id", uid);
            makeFriend(params, url, position, buttonText);


        }

        private void makeFriend(RequestParams params, String url, final int position, final String buttonText) {
            HttpUtils http = new HttpUtils();
            http.configTimeout(20000);
            // 设置最大并发请求数为10
            http.configRequestThreadPoolSize(10);
            // 缓存过期时间设为0
            http.configCurrentHttpCacheExpiry(0);
            http.configResponseTextCharset("UTF-8");
            http.send(HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(context, "连接超时，请检查你的网络！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            try {

                                JSONObject jsonObject = new JSONObject(responseInfo.result);

                                if (jsonObject.getInt("code") == 200) {
                                    if (buttonText.equals("+关注")) {
                                        list_ok.get(position).setFriend("1");
                                    } else {
                                        list_ok.get(position).setFriend("0");
                                    }
                                    handler.sendEmptyMessage(SUCCESS_CHANGE_INFORMATION);
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }

        private void doSendSMSTo(String phoneNumber, String message) {
            if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                intent.putExtra("sms_body", message);
                startActivity(intent);
            }
        }
    }

}
