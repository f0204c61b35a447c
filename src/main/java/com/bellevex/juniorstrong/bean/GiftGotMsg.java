/*
 * Response with an integer code and a list of GiftGotList entries.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;

public class GiftGotMsg {
    private int code;
    private List<GiftGotList> data;

    public int getCode() { return code; }
    public List<GiftGotList> getData() { return data; }
}
