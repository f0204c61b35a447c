/*
 * Holds five strings fixed at construction, with getters for uid, title and detail only.
 */
package com.bellevex.juniorstrong.bean;

public class VideoDisplayInfoBean {
    private String uid;
    private String vpic;
    private String detail;
    private String time;
    private String title;

    public VideoDisplayInfoBean(String uid, String vpic, String detail, String time, String title) {
        this.uid = uid;
        this.vpic = vpic;
        this.detail = detail;
        this.time = time;
        this.title = title;
    }

    /**
     * Delegates with title null, so getTitle returns null for objects built through this
     * four-argument form.
     */
    public VideoDisplayInfoBean(String uid, String vpic, String detail, String time) {
        this(uid, vpic, detail, time, null);
    }

    public String getUid() { return uid; }
    public String getTitle() { return title; }
    public String getDetail() { return detail; }
}
