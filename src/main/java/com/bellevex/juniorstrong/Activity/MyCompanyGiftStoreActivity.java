/*
 * Shows the gifts a club holds in stock for the current user, and sends the user to the club's
 * gift shop to buy more. onCreate reads the cid extra, starts a background looper and binds the
 * views. It then posts a runnable that sends the list request. Parsed rows go into giftList, and a
 * message to the main-thread handler either installs the list adapter or, when the server code is
 * not 200, asks the user to go shopping. onRestart clears the list and reloads it, so returning
 * from the shop shows fresh stock.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的社团, 礼物仓库
//点击添加按钮可以前往自己社团的店铺,购买新的礼物
public class MyCompanyGiftStoreActivity extends Activity {

	/**
	 * The activity itself, kept so the adapter, dialog and intents built inside inner classes can
	 * use it.
	 */
	private Context context;
	private UserInfo userInfo = UserInfo.sharedUserInfo();
	/**
	 * Background looper that runs the runnable starting each request; initData starts it and
	 * onDestroy quits it.
	 */
	private HandlerThread handlerThread;
	private Handler myHandler;

	private String cid;

	private LinearLayout mBack;

	private ListView lv;
	/**
	 * One row per gift, as nine strings in server order: id, name, wealth, num, heat, pic, gid,
	 * price, created_at. The adapter reads only indices 0 to 5.
	 */
	private List<String[]> giftList;

	/**
	 * Message codes for handler; the request callback sends them to switch between showing the
	 * list and showing the buy dialog.
	 */
	private final int FINISH_GET_GIFT_LIST = 1;
	private final int NEED_GO_TO_BUY_SOME_GIFT = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first, because getGiftsCanAdd posts to myHandler and appends to
		// giftList. initViews must also run before any reply arrives, since the handler sets the
		// adapter on lv.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_company_gift_store);
		initData();
		initViews();
		getGiftsCanAdd();
	}
	private void initData() {
		context = this;
		// Forwarded to the shop by both the add button and the dialog; it is null when the
		// launching intent has no "cid" extra.
		cid = getIntent().getStringExtra("cid");
		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		myHandler = new Handler(handlerThread.getLooper());
		giftList = new ArrayList<String[]>();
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
		// Opens the shop for the same club with this activity left in the back stack, so coming
		// back triggers onRestart and a reload.
		findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyCompanyGiftGoodsActivity.class);
				intent.putExtra("cid", cid);
				startActivity(intent);
			}
		});
	}
	private void getGiftsCanAdd() {
		// The runnable only starts the asynchronous GET. The reply is parsed in the callback,
		// which appends rows to giftList before it messages handler.
		runnable1 = new Runnable() {
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				http.configTimeout(8000);
				http.configRequestThreadPoolSize(10);
				http.configCurrentHttpCacheExpiry(0);
				http.configResponseTextCharset("UTF-8");
				http.send(HttpRequest.HttpMethod.GET, "https://www.api-host.example/index.php/port/mycompany/myGift", makeParams2(), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(stringResponseInfo.result);
							// Only code 200 fills the list; any other code, for example 404, leads
							// to the buy-gifts dialog. A 200 with an empty data array installs an
							// empty adapter and shows no dialog.
							if (jsonObject.getInt("code") == 200) {
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								for (int i=0; i<jsonArray.length(); i++) {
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
									// The element order here fixes the indices the adapter reads,
									// so any change must be mirrored in getView.
									giftList.add(new String[]{id, name, wealth, num, heat, pic, gid, price, created_at});
								}
								handler.sendEmptyMessage(FINISH_GET_GIFT_LIST);
							}else {
								handler.sendEmptyMessage(NEED_GO_TO_BUY_SOME_GIFT);
							}
						} catch (JSONException e) {
							// On malformed JSON no message is sent. Rows parsed before the bad
							// entry stay in giftList but get no new adapter.
							e.printStackTrace();
						}
					}
				});
			}
		};
		myHandler.post(runnable1);
	}
	private Runnable runnable1;
	private RequestParams makeParams2() {
		RequestParams params = new RequestParams();
		// The token parameter is the MD5Utils digest of the stored user token with a fixed suffix
		// appended, recomputed on every request.
		params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken()+ "TOKEN_SALT_PLACEHOLDER"));
		return params;
	}
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FINISH_GET_GIFT_LIST:
					// A fresh adapter is set on each successful load and replaces the previous
					// one; its count and rows read giftList directly.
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
							String[] data = giftList.get(position);
							ViewHolder holder = null;
							// Recycled rows reuse the ViewHolder stored in the tag, so
							// findViewById runs only when a row is first inflated.
							if (convertView == null) {
								holder = new ViewHolder();
								convertView = LayoutInflater.from(context).inflate(R.layout.item_my_company_add_gift_list2, null);
								holder.iv = (ImageView) convertView.findViewById(R.id.iv);
								holder.storeNum = (TextView) convertView.findViewById(R.id.storeNum);
								holder.priNameTv = (TextView) convertView.findViewById(R.id.priNameTv);
								holder.priIdTv = (TextView) convertView.findViewById(R.id.priIdTv);
								holder.wealthOfGiftTv = (TextView) convertView.findViewById(R.id.wealthOfGiftTv);
								holder.heatOfGiftTv = (TextView) convertView.findViewById(R.id.heatOfGiftTv);
								convertView.setTag(holder);
							}else {
								holder = (ViewHolder)convertView.getTag();
							}
							holder.priIdTv.setText(data[0]);
							holder.priNameTv.setText(data[1]);
							holder.wealthOfGiftTv.setText(data[2]);
							holder.storeNum.setText(data[3]);
							holder.heatOfGiftTv.setText(data[4]);
							// data[5] is the picture address, loaded asynchronously into the row's
							// image view.
							ImageLoader.getInstance().displayImage(data[5], holder.iv, ImageLoaderUtils.showPicOptionsVideoImg);
							return convertView;
						}
						final class ViewHolder{
							public ImageView iv;
							public TextView priNameTv,heatOfGiftTv,priIdTv,wealthOfGiftTv,storeNum;
						}
					});
					break;
				case NEED_GO_TO_BUY_SOME_GIFT:
					// The dialog cannot be dismissed by back or an outside tap, and both buttons
					// finish this activity; confirm first opens the shop with the same cid.
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("库存中没有礼物,前往礼物商城购买。")
							.setCancelable(false)
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(context, MyCompanyGiftGoodsActivity.class);
									intent.putExtra("cid", cid);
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
				default:
					break;
			}
		}
	};
	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing the list and notifying the old adapter keeps the ListView from holding a larger
		// count than the list while the new request runs. Without the clear, the reply would
		// append every gift a second time.
		giftList.clear();
		if (lv.getAdapter() != null) ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		getGiftsCanAdd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper so its thread ends with the activity.
		handlerThread.quit();
	}
}
