/*
 * Wrapper around a data list of ChannalBean items.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;

public class ChannelListBean {
    private List<ChannalBean> data;

    public List<ChannalBean> getData() { return data; }
}
