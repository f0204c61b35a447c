// Stand-in for com.an.cityselect CitySelect2Activity: the same picker, leaving the city in preference "configure_city" for the register screens.
package com.an.cityselect;

import com.bellevex.juniorstrong.Utils.ShapreUtil;

public class CitySelect2Activity extends CitySelect1Activity {
    @Override
    protected void picked(String city) {
        ShapreUtil.saveStringSP(this, "configure_city", city);
    }
}
