// Stand-in for com.an.cityselect CitySelect1Activity: picks province then city from a short list and saves it as the profile's city.
package com.an.cityselect;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bellevex.juniorstrong.Utils.ModifyUtil;

public class CitySelect1Activity extends Activity {
    private static final String[] PROVINCES = {"北京市", "上海市", "广东省", "江苏省", "浙江省", "四川省"};
    private static final String[][] CITIES = {{"北京市"}, {"上海市"}, {"广州市", "深圳市", "佛山市"},
            {"南京市", "苏州市", "无锡市"}, {"杭州市", "宁波市", "温州市"}, {"成都市", "绵阳市"}};
    private ListView listView;
    private int province = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择城市");
        listView = new ListView(this);
        setContentView(listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (province < 0) {
                show(position);
            } else {
                picked(CITIES[province][position]);
                setResult(RESULT_OK);
                finish();
            }
        });
        show(-1);
    }

    private void show(int p) {
        province = p;
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, p < 0 ? PROVINCES : CITIES[p]));
    }

    protected void picked(String city) {
        ModifyUtil.modify(this, "account/update_profile2", "city", city);
    }

    @Override
    public void onBackPressed() {
        if (province >= 0) show(-1); else super.onBackPressed();
    }
}
