/*
 * Shows the signed-in user's orders as a list and opens the detail screen for a tapped row.
 * onCreate starts a background HandlerThread, loads the shared user and binds views. It then posts
 * a runnable that POSTs a hashed token and a count to the order-list endpoint. A response with
 * code 200 is flattened into six-string arrays appended to orderList, and a FINISH_GET_ORDER_LIST
 * message to the main-thread handler then builds the adapter and click listener. The background
 * thread lives until onDestroy quits it.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFormActivity extends Activity {
	/**
	 * Background thread whose looper backs myHandler. It is started in initData and quit in
	 * onDestroy, so initData must run before getOrderList posts to it.
	 */
	private HandlerThread handlerThread;
	private Handler myHandler;
	private Runnable runnable1;
	private UserInfo userInfo;
	private LinearLayout back;

	private ListView lv;
	/**
	 * Each entry is {id, order_number, pro_name, pay_money, pro_img, pay_state} in that order, as
	 * built in getOrderList; the adapter and the click listener index into it by these positions.
	 */
	private List<String []> orderList;
	final private int FINISH_GET_ORDER_LIST=1;
	/**
	 * Created during construction with no looper argument, so it is bound to the thread that
	 * builds the activity, and handleMessage runs there, where view updates are allowed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case FINISH_GET_ORDER_LIST:
					// A new adapter is set each time the message arrives. It reads orderList
					// directly, so getCount reflects every entry added so far.
					lv.setAdapter(new BaseAdapter() {
						@Override
						public int getCount() {
							return orderList.size();
						}

						@Override
						public Object getItem(int position) {
							return orderList.get(position);
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// Rows are recycled: a reused convertView already carries its Holder
							// as tag, so the findViewById lookups run only when a row is first
							// inflated.
							Holder holder;
							if(convertView!=null){
								holder= (Holder) convertView.getTag();
							}else{
								convertView=getLayoutInflater().inflate(R.layout.item_order_list,null);
								holder=new Holder();
								holder.tv_id= (TextView) convertView.findViewById(R.id.tv_id);
								holder.iv= (ImageView) convertView.findViewById(R.id.iv);
								holder.orderNameTv=(TextView) convertView.findViewById(R.id.orderNameTv);
								holder.orderStateTv=(TextView) convertView.findViewById(R.id.orderStateTv);
								holder.orderPriceTv= (TextView) convertView.findViewById(R.id.orderPriceTv);
								convertView.setTag(holder);
							}
							String []orderInfo=orderList.get(position);
							holder.tv_id.setText(orderInfo[0]);
							// Index 4 is pro_img, the image URL; index 2 is the product name and
							// index 3 the paid amount shown as the total.
							ImageLoader.getInstance().displayImage(orderInfo[4],holder.iv,ImageLoaderUtils.showPicOptionsVideoImg);
							holder.orderNameTv.setText(orderInfo[2]);
							holder.orderPriceTv.setText("总价：￥"+orderInfo[3]);
							// pay_state codes "0" through "4" each get their own label; no other
							// value sets the state text.
							switch (orderInfo[5]){
								case "0":
									holder.orderStateTv.setText("状态：未付款");
									break;
								case "1":
									holder.orderStateTv.setText("状态：已支付");
									break;
								case "2":
									holder.orderStateTv.setText("状态：已发货");
									break;
								case "3":
									holder.orderStateTv.setText("状态：已签收");
									break;
								case "4":
									holder.orderStateTv.setText("状态：已过期");
									break;
							}
							return convertView;
						}
						class Holder{
							TextView tv_id;
							ImageView iv;
							TextView orderNameTv;
							TextView orderStateTv;
							TextView orderPriceTv;
						}
					});
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent=new Intent();
							// Passes order_number (index 1), not the row id; the detail screen
							// reads it back under the same ORDER_NUMBER key to request that one
							// order.
							intent.putExtra("ORDER_NUMBER",orderList.get(position)[1]);
							intent.setClass(getApplicationContext(), MyOrderFormDetailActivity.class);
							startActivity(intent);
						}
					});
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_form);
		// initData has to come first, because it starts the background looper and creates
		// orderList, both of which getOrderList relies on.
		initData();
		initViews();
		
		getOrderList();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper, so a runnable still queued on myHandler is not run after
		// this.
		handlerThread.quit();
	}
	private void initData() {
		handlerThread=new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler=new Handler(handlerThread.getLooper());

		userInfo=UserInfo.sharedUserInfo();
		orderList=new ArrayList<>();
	}
	private void initViews() {
		back=(LinearLayout) findViewById(R.id.ll_title_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		lv=(ListView) findViewById(R.id.lv);
	}
	private void getOrderList(){
		runnable1 = new Runnable() {

			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				// Uses a 20-second timeout and a zero cache expiry, with responses decoded as
				// UTF-8 text.
				http.configTimeout(20000);
				http.configRequestThreadPoolSize(10);
				http.configCurrentHttpCacheExpiry(0);
				http.configResponseTextCharset("UTF-8");
				http.send(HttpRequest.HttpMethod.POST, "https://www.shop-server.example/index.php/port/pro_order/user_order_list", makeParams(),
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject=new JSONObject(responseInfo.result);
									// Any code other than 200 is ignored silently: nothing is
									// added, no message is sent, and the list stays unset.
									if(jsonObject.getInt("code")==200){
										JSONArray jsonArray=jsonObject.getJSONArray("data");
										// Each JSON object's six fields are read as strings. A
										// missing field throws JSONException, which skips that
										// entry, all later entries and the message, though earlier
										// entries remain in orderList.
										for(int i=0;i<jsonArray.length();i++){
											jsonObject=jsonArray.getJSONObject(i);
											String id=jsonObject.getString("id");
											String order_number=jsonObject.getString("order_number");
											String pro_name=jsonObject.getString("pro_name");
											String pay_money=jsonObject.getString("pay_money");
											String pro_img=jsonObject.getString("pro_img");
											String pay_state=jsonObject.getString("pay_state");

											orderList.add(new String[]{id,order_number,pro_name,pay_money,pro_img,pay_state});
										}
										// Sent once, after the whole array is parsed. With an
										// empty data array the adapter is still set, showing an
										// empty list.
										handler.sendEmptyMessage(FINISH_GET_ORDER_LIST);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								ToastUtil.shortToast(MyOrderFormActivity.this, "网络请求失败，请查看你的网络连接！");
							}
						});
			}
		};
		myHandler.post(runnable1);
	}
	
	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		// The stored token is hashed together with a fixed suffix: for a token "abc", the body
		// carries the MD5 of "abcTOKEN_SALT".
		params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()
				+ "TOKEN_SALT"));
		// Asks for up to 1000 orders in one call; this screen does no paging.
		params.addBodyParameter("count", "1000");
		return params;
	}
}
