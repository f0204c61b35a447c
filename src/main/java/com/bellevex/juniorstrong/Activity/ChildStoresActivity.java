/*
 * Lists the shop's goods and opens a detail screen for the one tapped. onCreate binds a
 * CommonAdapter to goodsList, then getGoodsList fetches all products with one GET. Each product is
 * appended as a four-field array, and the adapter is then notified. onItemClick reads the id back
 * from the same list by position. The list is filled once per onCreate, so it stays empty if the
 * request fails.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.CommonAdapter;
import com.bellevex.juniorstrong.Utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 童乐商城：商品列表，点击进入商品详情
 */
public class ChildStoresActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * 每个商品为 id、名称、价格、图片URL
     */
    private List<String[]> goodsList = new ArrayList<String[]>();
    /**
     * The adapter holds goodsList itself, so appending to that list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private CommonAdapter<String[]> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_stores);
        ((TextView) findViewById(R.id.tv_title_text)).setText("童乐商城");
        findViewById(R.id.ll_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView goodsLv = (ListView) findViewById(R.id.lv_stores_goods);
        mAdapter = new CommonAdapter<String[]>(this, goodsList, R.layout.item_child_stores_goods) {
            @Override
            public void convert(ViewHolder holder, String[] goods) {
                // Indices follow the order set in onSuccess: 1 is the name, 2 the price and 3 the
                // image url; 0, the id, is used only on click.
                holder.setSpanText(R.id.tv_goods_name, new SpannableStringBuilder(goods[1]));
                // The price string is shown as received after a yuan sign, so "25.00" shows as "¥
                // 25.00".
                holder.setSpanText(R.id.tv_goods_price, new SpannableStringBuilder("¥ " + goods[2]));
                holder.setImageByUrl(R.id.iv_goods_pic, goods[3]);
            }
        };
        goodsLv.setAdapter(mAdapter);
        goodsLv.setOnItemClickListener(this);
        getGoodsList();
    }

    private void getGoodsList() {
        HttpUtils http = new HttpUtils();
        // Uses an 8 second timeout. Cache expiry 0 makes each call fetch a fresh reply instead of
        // a cached one.
        http.configTimeout(8000);
        http.configCurrentHttpCacheExpiry(0);
        http.configResponseTextCharset("UTF-8");
        // 不带 id 时返回全部商品
        http.send(HttpRequest.HttpMethod.GET,
                "https://www.app-server.example/index.php/port/home_page/product_details",
                null, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(ChildStoresActivity.this, "网络请求失败，请查看你的网络连接！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("code") == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject goods = jsonArray.getJSONObject(i);
                                    // The field order here sets the indices that convert and
                                    // onItemClick rely on.
                                    goodsList.add(new String[]{goods.getString("id"), goods.getString("pro_name"),
                                            goods.getString("pro_price"), goods.getString("pic_url")});
                                }
                                // Runs once after the whole array is read, so the rows refresh in
                                // a single pass.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Any other code shows the server's message and leaves the list
                                // unchanged.
                                Toast.makeText(ChildStoresActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, StoresGoodsDetail.class);
        // position matches goodsList order because the adapter shows this same list; element 0 is
        // the product id.
        intent.putExtra("GOODS_ID", goodsList.get(position)[0]);
        startActivity(intent);
    }
}
