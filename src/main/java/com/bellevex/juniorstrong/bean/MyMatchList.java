/*
 * Read-only record of id, picture URL and state, all strings.
 */
package com.bellevex.juniorstrong.bean;

public class MyMatchList {
    private String id;
    private String pic_url;
    private String state;

    public String getId() { return id; }
    public String getPic_url() { return pic_url; }
    public String getState() { return state; }
}
