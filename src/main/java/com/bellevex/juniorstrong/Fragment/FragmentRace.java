/*
 * Loads a list of up to 50 races from the server and shows each race's picture in a ListView.
 * Tapping a row opens RaceDetailActivity with that race's id. onCreateView sets things up in a
 * fixed order: first the background HandlerThread and the empty raceItemList, then the adapter and
 * click listener, then the request posted to that thread. The HTTP success callback appends parsed
 * items to raceItemList, which the adapter also reads. It then sends GET_DATA_SUCCESS to the
 * handler field so that notifyDataSetChanged runs on the looper that handler was built with.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.Activity.RaceDetailActivity;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.bean.RaceItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRace extends Fragment implements View.OnClickListener {
    //控件
    View view;
    private ListView raceLv;

    //工具
    private Context context;
    /**
     * myHandler is bound to this thread's looper, so runnable1 runs here and not on the thread
     * that called onCreateView.
     */
    private HandlerThread handlerThread;
    private Handler myHandler;
    private Runnable runnable1;
    private MyAdapter mAdapter;

    //数据源
    private List<RaceItem> raceItemList;

    //传递数据常量
    public static final String EXTRA_NAME_ID = "RACE_ID";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_race, container, false);
        initData();
        initViews();
        getData();
        return view;
    }

    private void initData() {
        // The thread has to be started before getLooper, because getLooper returns null for a
        // HandlerThread that has not started.
        handlerThread = new HandlerThread("SUBSTITUTE");
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
        raceItemList = new ArrayList<>();
        context = getActivity();
    }

    private void initViews() {
        raceLv = (ListView) view.findViewById(R.id.raceLv);
        mAdapter = new MyAdapter();
        raceLv.setAdapter(mAdapter);
        raceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, RaceDetailActivity.class);
                // Position i indexes raceItemList directly, which matches the adapter, since it
                // serves the same list in the same order.
                intent.putExtra(EXTRA_NAME_ID, raceItemList.get(i).getId());
                startActivity(intent);
            }
        });
    }

    private void getData() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                // Timeout is 8000 ms; a current cache expiry of 0 keeps an earlier cached response
                // from being handed back for this GET.
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                http.configResponseTextCharset("UTF-8");
                http.configCurrentHttpCacheExpiry(0);
                // send returns at once and the callback fires later; the count=50 query limits the
                // list to 50 entries.
                http.send(HttpRequest.HttpMethod.GET, "https://www.app-server.example/index.php/port/match/match_list?count=50", null, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Only code 200 fills the list; any other code leaves it untouched and
                            // sends no message, so the ListView stays as it was.
                            if (jsonObject.getInt("code") == 200) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String id = jsonObject1.getString("id");
                                    String name = jsonObject1.getString("name");
                                    String pic_url = jsonObject1.getString("pic_url");
                                    // Items are appended and never cleared, so each run of getData
                                    // adds its results after whatever the list already holds.
                                    raceItemList.add(new RaceItem(id, name, pic_url));
                                }
                                // The list is filled in the callback, and the redraw is handed to
                                // handler so that it runs on handler's looper.
                                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                            }
                        } catch (JSONException e1) {
                            // A JSONException part-way through keeps the items already added, but
                            // no GET_DATA_SUCCESS is sent for them.
                            e1.printStackTrace();
                        }
                    }
                });
            }
        };
        myHandler.post(runnable1);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return raceItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return raceItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position; race ids are read from raceItemList in the click
            // listener instead.
            return i;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled row carries its Holder in the tag, so the ImageView built below is
            // created and added only once per row view.
            if (convertView != null) {
                holder = (Holder) convertView.getTag();
            } else {
                convertView = View.inflate(getActivity(), R.layout.item_race, null);
                holder = new Holder();
                holder.raceIvPosition = (LinearLayout) convertView.findViewById(R.id.raceIvPosition);
                holder.raceIvInside = new ImageView(context);
                // Image height is 38% of FragmentHome.displayWidth; for a width of 1080 that is
                // (int) 410.4 = 410 px, and the width fills the parent.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (FragmentHome.displayWidth * 0.38f));
                holder.raceIvInside.setLayoutParams(params);
                holder.raceIvInside.setBackgroundResource(R.color.js_backgroundcolor);
                holder.raceIvPosition.addView(holder.raceIvInside);
                convertView.setTag(holder);
            }
            RaceItem raceItem = raceItemList.get(postion);
            // The image URL is set on every bind, so a recycled row is pointed at its new race's
            // picture.
            ImageLoader.getInstance().displayImage(raceItem.getPic_url(), holder.raceIvInside, ImageLoaderUtils.showPicOptions);


            return convertView;

        }

        class Holder {
            ImageView raceIvInside;
            LinearLayout raceIvPosition;
        }
    }

    private final int GET_DATA_SUCCESS = 1;
    /**
     * Built with no Looper argument, this Handler uses the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
