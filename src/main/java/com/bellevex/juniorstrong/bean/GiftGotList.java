/*
 * Read-only record of name, heat value, wealth value, creation time and picture URL, all as
 * strings.
 */
package com.bellevex.juniorstrong.bean;

public class GiftGotList {
    private String name;
    private String value_heat;
    private String value_wealth;
    private String created_at;
    private String pic_url;

    public String getName() { return name; }
    public String getValue_heat() { return value_heat; }
    public String getValue_wealth() { return value_wealth; }
    public String getCreated_at() { return created_at; }
    public String getPic_url() { return pic_url; }
}
