/*
 * Wrapper around a data list of GiftPackageList entries.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;

public class GiftPackageBean {
    private List<GiftPackageList> data;

    public List<GiftPackageList> getData() { return data; }
}
