/*
 * Read-only record of id, ad, name, num, picture URL, creation time and due time, all stored as
 * strings.
 */
package com.bellevex.juniorstrong.bean;

public class GiftPackageList {
    private String id;
    private String ad;
    private String name;
    private String num;
    private String pic_url;
    private String created_at;
    private String due_at;

    public String getId() { return id; }
    public String getAd() { return ad; }
    public String getName() { return name; }
    public String getNum() { return num; }
    public String getPic_url() { return pic_url; }
    public String getCreated_at() { return created_at; }
    public String getDue_at() { return due_at; }
}
