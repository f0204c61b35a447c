/*
 * Wrapper whose data is one GiftMsgList.
 */
package com.bellevex.juniorstrong.bean;

public class GiftMsgBean {
    private GiftMsgList data;

    public GiftMsgList getData() { return data; }
}
