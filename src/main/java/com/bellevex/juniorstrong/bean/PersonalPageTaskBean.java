/*
 * Carries one task entry as nine strings, each with a getter and a setter, so it can be filled
 * field by field. Every value is a String, including comment, share, view and zanhits, and each
 * stays null until its setter runs.
 */
package com.bellevex.juniorstrong.bean;

public class PersonalPageTaskBean {
    private String user_taskid;
    private String title;
    private String describe;
    private String pic;
    private String time;
    private String comment;
    private String share;
    private String view;
    private String zanhits;

    public String getUser_taskid() { return user_taskid; }
    public String getTitle() { return title; }
    public String getPic() { return pic; }
    public String getTime() { return time; }
    public String getComment() { return comment; }
    public String getShare() { return share; }
    public String getView() { return view; }
    public String getZanhits() { return zanhits; }
    public String getDescribe() { return describe; }
    /**
     * Setters check nothing, so null or empty values are stored exactly as given.
     */
    public void setUser_taskid(String user_taskid) { this.user_taskid = user_taskid; }
    public void setTitle(String title) { this.title = title; }
    public void setDescribe(String describe) { this.describe = describe; }
    public void setPic(String pic) { this.pic = pic; }
    public void setTime(String time) { this.time = time; }
    public void setComment(String comment) { this.comment = comment; }
    public void setShare(String share) { this.share = share; }
    public void setView(String view) { this.view = view; }
    public void setZanhits(String zanhits) { this.zanhits = zanhits; }
}
