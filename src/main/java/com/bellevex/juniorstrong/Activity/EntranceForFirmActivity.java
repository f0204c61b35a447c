/*
 * Shows a searchable list of companies loaded from a server, and opens a company page when a row
 * is tapped. onCreate shows a first-run hint, then initData starts a background HandlerThread,
 * initViews wires up the back, register and search controls, and getCompanyList posts the first
 * request. getCompanyList and searchKeyword each post an HTTP GET to that thread and refill the
 * shared companyList from the JSON reply. They then message the main-thread handler, which
 * installs a fresh adapter over companyList. The calls must run in this order, because
 * getCompanyList needs myHandler, companyList and lv to be set first.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntranceForFirmActivity extends Activity {

	private LinearLayout mBack;
	private Context context;
	private EditText etSearch;
	private ImageView ivDeleteText;
	private RelativeLayout prompt_message;


	private HandlerThread handlerThread;
	private Handler myHandler;
	private List<String[]> companyList;
	private ListView lv;

	private Runnable runnable1;
	private Runnable runnable2;
	/**
	 * Message codes sent to handler: one shows the filled list, the other reports an empty search
	 * and falls back to the default list.
	 */
	private final int FINISH_GET_COMPANY_DATA = 1;
	private final int TOAST_NO_DATA = 2;


	private UserInfo userInfo = UserInfo.sharedUserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrance_for_firm);

        /*
                初次使用提示
         */
		prompt_message = (RelativeLayout) findViewById(R.id.prompt_layout);
		//获得SharedPreferences对象
		SharedPreferences sharedata = getSharedPreferences("fristrun",MODE_PRIVATE);
		//取出键entranceForFirm_ischeck 所对应的值，如果不存在，返回true
		Boolean isSoupon = sharedata.getBoolean("entranceForFirm_ischeck",true);
		// The flag defaults to true, so the hint shows until the user has tapped it once.
		if (isSoupon)
			prompt_message.setVisibility(View.VISIBLE);
		else
			prompt_message.setVisibility(View.GONE);

		prompt_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prompt_message.setVisibility(View.GONE);
				// Storing false here keeps the hint hidden on every later start of this screen.
				SharedPreferences.Editor sharedata = getSharedPreferences("fristrun", MODE_PRIVATE).edit();
				sharedata.putBoolean("entranceForFirm_ischeck",false);
				sharedata.commit();
			}
		});
		initData();
		initViews();
		getCompanyList();
	}

	private void initData() {
		context = this;
		handlerThread = new HandlerThread("SUBSTITUTE");
		handlerThread.start();
		// The looper exists once start() has run, so the thread must start before this Handler is
		// built. Request setup posted through myHandler runs on this thread instead of the main
		// thread.
		myHandler = new Handler(handlerThread.getLooper());
		companyList = new ArrayList<>();
	}


	private void initViews() {
		mBack = (LinearLayout) findViewById(R.id.ll_title_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EntranceForFirmActivity.this.finish();
			}
		});
		findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who is not logged in is sent to the login screen; otherwise the company
				// registration screen opens.
				if(!userInfo.isLogin()) {
					ToastUtil.shortToast(getApplicationContext(),"请先登录！");
					Intent intent = new Intent();
					intent.setClass(context, ActivityLogin.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(EntranceForFirmActivity.this,RegistCompanyActivity.class);
					startActivity(intent);
				}
			}
		});

		lv = (ListView) findViewById(R.id.lv);

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyWord = etSearch.getText().toString();
				// Clearing the box restores the default list and hides the delete icon; any other
				// text starts a server search on each edit.
				if (keyWord.equals("")) {
					getCompanyList();

					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);

					searchKeyword(keyWord);
				}
			}

		});
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which reloads the default list.
				etSearch.setText("");
			}
		});
	}

	private void getCompanyList() {
		// Clearing before each request makes the results replace the old list rather than append
		// to it. Every load or search goes through here or through searchKeyword; the answer to a
		// search for text no longer in the box is dropped.
		companyList.clear();
		// The adapter reads companyList directly, so it is told of the emptied list at once rather
		// than keeping a stale count.
		if (lv.getAdapter() != null) ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		runnable1 = new Runnable() {
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				// 8000 ms timeout; a cache expiry of 0 makes each GET go to the server instead of
				// reusing a cached reply.
				http.configTimeout(8000);
				http.configRequestThreadPoolSize(10);
				http.configCurrentHttpCacheExpiry(0);
				http.configResponseTextCharset("UTF-8");
				http.send(HttpRequest.HttpMethod.GET, "https://www.appserver.example/index.php/port/ordinary_user_Ent/show_list",
						makeParams(), new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {

							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									companyList.clear();
									// Only code 200 sends the finish message; any other code
									// leaves the list empty with no visible change.
									if (jsonObject.getInt("code") == 200) {
										JSONArray jsonArray = jsonObject.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject1 = jsonArray.getJSONObject(i);
											// getString throws when a field is missing, which
											// stops the loop; the list keeps the rows added so
											// far, and no message is sent.
											String name = jsonObject1.getString("name");
											String wealth = jsonObject1.getString("wealth");
											String logo = jsonObject1.getString("logo");
											String id = jsonObject1.getString("id");
											companyList.add(new String[]{name, wealth, logo,id});
										}
										handler.sendEmptyMessage(FINISH_GET_COMPANY_DATA);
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

	private RequestParams makeParams(){
		RequestParams params = new RequestParams();
		// The default list asks for up to 70 companies.
		params.addQueryStringParameter("count", "70");
		return params;
	}

	private void searchKeyword(final String keyWord){
		companyList.clear();
		if (lv.getAdapter() != null) ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		runnable2 = new Runnable() {
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				http.configTimeout(8000);
				http.configRequestThreadPoolSize(10);
				http.configCurrentHttpCacheExpiry(0);
				http.configResponseTextCharset("UTF-8");
				http.send(HttpRequest.HttpMethod.GET, "https://www.appserver.example/index.php/port/ordinary_user_Ent/show_list",
						makeParams2(keyWord), new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {

							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									// The check comes before clear, so a stale reply leaves the
									// current list untouched.
									if (!keyWord.equals(etSearch.getText().toString())) return;
									companyList.clear();
									if (jsonObject.getInt("code") == 200) {
										JSONArray jsonArray = jsonObject.getJSONArray("data");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject1 = jsonArray.getJSONObject(i);
											String name = jsonObject1.getString("name");
											String wealth = jsonObject1.getString("wealth");
											String logo = jsonObject1.getString("logo");
											String id = jsonObject1.getString("id");
											companyList.add(new String[]{name, wealth, logo,id});
										}
										handler.sendEmptyMessage(FINISH_GET_COMPANY_DATA);
									} else if (jsonObject.getInt("code") == 204) {
										handler.sendEmptyMessage(TOAST_NO_DATA);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		};
		myHandler.post(runnable2);
	}

	private RequestParams makeParams2(String keyWord){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("key",keyWord);
		// A search asks for one page of up to 999 matches.
		params.addQueryStringParameter("count","999");
		params.addQueryStringParameter("page","1");
		return params;
	}


	/**
	 * Created on the main thread during activity construction, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FINISH_GET_COMPANY_DATA:
					// A new adapter is set after each successful load, and it reads the live
					// companyList rather than a copy.
					lv.setAdapter(new BaseAdapter() {
						@Override
						public int getCount() {
							return companyList.size();
						}

						@Override
						public Object getItem(int position) {
							return companyList.get(position);
						}

						@Override
						public long getItemId(int position) {
							// Rows have no stable ids, so the position serves as the id.
							return position;
						}

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							Holder h;
							// A recycled row already carries its Holder in its tag, so the view
							// lookups happen only once per inflated row.
							if (null != convertView) {
								h = (Holder) convertView.getTag();
							} else {
								convertView = View.inflate(context, R.layout.item_company_list,null);
								h = new Holder();
								h.tv_name = (TextView) convertView.findViewById(R.id.tv_home_taskname);
								h.tv_wealth = (TextView) convertView.findViewById(R.id.tv_home_examiner);
								h.tv_logo = (TextView) convertView.findViewById(R.id.tv_home_answer);
								h.comIdTv = (TextView) convertView.findViewById(R.id.comIdTv);
								convertView.setTag(h);
							}
							// Indices 0 to 3 follow the order set when the list is filled, so
							// tv_logo receives the logo string.
							String[] item = companyList.get(position);
							h.tv_name.setText(item[0]);
							h.tv_wealth.setText(item[1]);
							h.tv_logo.setText(item[2]);
							h.comIdTv.setText(item[3]);
							return convertView;
						}

						class Holder {
							TextView tv_name;
							TextView tv_wealth;
							TextView tv_logo;
							TextView comIdTv;
						}
					});
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// The id comes from the row's comIdTv text, which getView filled from
							// index 3 of the same entry.
							String comId = ((TextView)view.findViewById(R.id.comIdTv)).getText().toString();

							Intent intent = new Intent(context, CompanyPersonPage.class);
							// Index 2 of the entry is passed on as logoUrl.
							intent.putExtra("logoUrl", companyList.get(position)[2]);
							intent.putExtra("comId", comId);
							startActivity(intent);
						}
					});
					break;
				case TOAST_NO_DATA:
					Toast.makeText(EntranceForFirmActivity.this,"未搜索到包含关键字的企业",Toast.LENGTH_SHORT).show();
					// After the toast, the default list of up to 70 companies is requested again.
					getCompanyList();
					break;
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper ends the background thread; runnables still queued there are
		// dropped.
		handlerThread.quit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen, for example from registering a company, reloads the default
		// list whatever text is in the search box.
		getCompanyList();
	}
}
