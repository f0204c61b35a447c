/*
 * Record of wealth value, heat value and picture URL, all strings.
 */
package com.bellevex.juniorstrong.bean;

public class GiftMsgList {
    private String value_wealth;
    private String value_heat;
    private String pic_url;

    public String getValue_wealth() { return value_wealth; }
    public String getValue_heat() { return value_heat; }
    public String getPic_url() { return pic_url; }
}
