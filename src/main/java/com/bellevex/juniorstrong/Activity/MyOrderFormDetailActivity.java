/*
 * Loads one order, named by the ORDER_NUMBER extra, and fills a detail screen whose bottom button
 * depends on the order's pay state. As on the list screen, a HandlerThread runs a runnable that
 * POSTs the hashed token and the order number. The first element of the response's data array is
 * flattened into the fourteen-string orderDetail, and a FINISH_GET_ORDER_DETAIL message to the
 * main-thread handler writes it into the views. The fetch repeats in onRestart, so coming back
 * from a screen opened here reloads the order. The buy-again link opens the product screen with
 * the stored pro_id.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFormDetailActivity extends Activity {
	/**
	 * Holds the activity itself, so anonymous listeners and callbacks can use it as a Context.
	 */
	private Context context;
	private HandlerThread handlerThread;
	private Handler myHandler;
	private Runnable runnable1;
	private UserInfo userInfo;
	private LinearLayout back;
	private String orderNumber;

	private ImageView iv;
	private TextView orderNameTv;
	private TextView goodsPriceTv;
	private TextView goodsNumTv;
	private TextView orderNumberTv;
	private TextView contactsTv;
	private TextView phoneTv;
	private TextView remarkTv;
	private TextView addressTv;
	private TextView totalPriTv;
	private Button bottomBtn;

	final private int FINISH_GET_ORDER_DETAIL = 1;
	/**
	 * Null until the first successful fetch, which is why the buy-again click checks it. Each
	 * refetch replaces the whole array.
	 */
	private String[] orderDetail;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH_GET_ORDER_DETAIL:
				// [id,pro_name,order_number,order_contacts,pro_id,pro_price,pay_money,contacts_phone,pro_img
				// ,order_detail,pro_detail,buy_num,address,pay_state]
				ImageLoader.getInstance().displayImage(orderDetail[8], iv,
						ImageLoaderUtils.showPicOptions);
				// Index 1 is pro_name and index 10 is pro_detail, joined with a space.
				orderNameTv.setText(orderDetail[1] + " " + orderDetail[10]);
				goodsPriceTv.setText("单价：￥" + orderDetail[5]);
				goodsNumTv.setText("×" + orderDetail[11]);
				orderNumberTv.setText("订单号：" + orderDetail[2]);
				contactsTv.setText("联系人：" + orderDetail[3]);
				phoneTv.setText("联系电话：" + orderDetail[7]);
				// order_detail (index 9) holds the buyer's remark; an empty string shows a fixed
				// placeholder instead.
				if (!orderDetail[9].equals("")) {
					remarkTv.setText("备注：" + orderDetail[9]);
				} else {
					remarkTv.setText("备注：未填写");
				}
				addressTv.setText("地址：" + orderDetail[12]);
				totalPriTv.setText("合计 ￥" + orderDetail[6]);
				// Made visible only here, once order data has been bound.
				bottomBtn.setVisibility(View.VISIBLE);
				// 0未付款，1待发货，2已发货，3已签收，4已过期
				switch (orderDetail[13]) {
				// Only the "0" state gets a click handler. Every other listed state clears the
				// listener, so a handler set by an earlier refresh cannot still fire after the
				// state changes.
				case "0":
					bottomBtn.setText("去付款");
					bottomBtn.setBackgroundColor(Color.parseColor("#58D178"));
					bottomBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, BuyGoodsPayActivity.class);
							// Passes order_number (index 2) to the payment screen under the same
							// ORDER_NUMBER key this screen received.
							intent.putExtra("ORDER_NUMBER", orderDetail[2]);
							startActivity(intent);
						}
					});
					break;
				case "1":
					bottomBtn.setText("待发货");
					bottomBtn.setBackgroundColor(Color.parseColor("#454547"));
					bottomBtn.setOnClickListener(null);
					break;
				case "2":
					bottomBtn.setText("已发货");
					bottomBtn.setBackgroundColor(Color.parseColor("#454547"));
					bottomBtn.setOnClickListener(null);
					break;
				case "3":
					bottomBtn.setText("已签收");
					bottomBtn.setBackgroundColor(Color.parseColor("#454547"));
					bottomBtn.setOnClickListener(null);
					break;
				case "4":
					bottomBtn.setText("订单已过期");
					bottomBtn.setBackgroundColor(Color.parseColor("#454547"));
					bottomBtn.setOnClickListener(null);
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_form_detail);
		initData();
		initViews();

		getOrderDetail();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches whenever the activity returns from being stopped, for example after the
		// payment screen. A changed pay_state then updates the button.
		getOrderDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerThread.quit();
	}

	private void initData() {
		context = this;
		// Read once here; every fetch, including those triggered from onRestart, sends this same
		// value.
		orderNumber = getIntent().getStringExtra("ORDER_NUMBER");

		userInfo = UserInfo.sharedUserInfo();

		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());
	}

	private void initViews() {
		back = (LinearLayout) findViewById(R.id.ll_title_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv = (ImageView) findViewById(R.id.iv);
		orderNameTv = (TextView) findViewById(R.id.orderNameTv);
		goodsPriceTv = (TextView) findViewById(R.id.goodsPriceTv);
		goodsNumTv = (TextView) findViewById(R.id.goodsNumTv);
		orderNumberTv = (TextView) findViewById(R.id.tv1);
		contactsTv = (TextView) findViewById(R.id.tv2);
		phoneTv = (TextView) findViewById(R.id.tv3);
		remarkTv = (TextView) findViewById(R.id.tv4);
		addressTv = (TextView) findViewById(R.id.tv5);
		totalPriTv = (TextView) findViewById(R.id.totalPriTv);
		bottomBtn = (Button) findViewById(R.id.bottomBtn);
		findViewById(R.id.wantBuyAgainTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps until order data has loaded.
				if (orderDetail == null) return;
				Intent intent = new Intent(context, StoresGoodsDetail.class);
				// Index 4 is pro_id, the product to show again.
				intent.putExtra("GOODS_ID", orderDetail[4]);
				startActivity(intent);
			}
		});
	}

	private void getOrderDetail() {
		// Each call builds a fresh runnable and replaces runnable1. The HandlerThread's single
		// looper runs posted runnables one after another.
		runnable1 = new Runnable() {

					@Override
					public void run() {
						HttpUtils http = new HttpUtils();
						http.configTimeout(20000);
						http.configRequestThreadPoolSize(10);
						http.configCurrentHttpCacheExpiry(0);
						http.configResponseTextCharset("UTF-8");
						http.send(HttpRequest.HttpMethod.POST, "https://www.shop-server.example/index.php/port/pro_order/user_order_msg",
								makeParams(), new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										try {
											JSONObject jsonObject = new JSONObject(
													responseInfo.result);
											if (jsonObject.getInt("code") == 200) {
												JSONArray jsonArray = jsonObject
														.getJSONArray("data");
												// Only the first element of data is used. An empty
												// array throws JSONException, so no message is sent
												// and the views stay unfilled.
												jsonObject = jsonArray
														.getJSONObject(0);
												String id = jsonObject
														.getString("id");
												String pro_name = jsonObject
														.getString("pro_name");
												String order_number = jsonObject
														.getString("order_number");
												String order_contacts = jsonObject
														.getString("order_contacts");
												String pro_id = jsonObject
														.getString("pro_id");
												String pro_price = jsonObject
														.getString("pro_price");
												String pay_money = jsonObject
														.getString("pay_money");
												String contacts_phone = jsonObject
														.getString("contacts_phone");
												String pro_img = jsonObject
														.getString("pro_img");
												String order_detail = jsonObject
														.getString("order_detail");
												String pro_detail = jsonObject
														.getString("pro_detail");
												String buy_num = jsonObject
														.getString("buy_num");
												String address = jsonObject
														.getString("address");
												String pay_state = jsonObject
														.getString("pay_state");
												// Built in the order listed in the handler's index
												// comment. Reordering it here means changing every
												// index used in handleMessage and in the click
												// listeners.
												orderDetail = new String[] { id,
														pro_name, order_number,
														order_contacts, pro_id,
														pro_price, pay_money,
														contacts_phone,
														pro_img, order_detail,
														pro_detail, buy_num,
														address, pay_state };
												// Sent only after orderDetail is fully assigned, so
												// the handler never sees a partly built array.
												handler.sendEmptyMessage(FINISH_GET_ORDER_DETAIL);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										ToastUtil.shortToast(context, "网络请求失败，请查看你的网络连接！");
									}
								});
					}
				};
		myHandler.post(runnable1);
	}

	private RequestParams makeParams() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken()
				+ "TOKEN_SALT"));
		// Sends the order number from the intent alongside the token. The token is hashed the same
		// way as on the list screen: the MD5 of the stored token plus the fixed suffix.
		params.addBodyParameter("order_number", orderNumber);
		return params;
	}
}
