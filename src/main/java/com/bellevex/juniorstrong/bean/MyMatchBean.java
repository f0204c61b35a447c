/*
 * Wrapper around a data list of MyMatchList entries.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;

public class MyMatchBean {
    private List<MyMatchList> data;

    public List<MyMatchList> getData() { return data; }
}
