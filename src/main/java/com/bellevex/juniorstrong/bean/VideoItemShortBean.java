/*
 * Holds one video list item as five strings, title, describe, time, user_taskid and pic, each with
 * a getter and a setter.
 */
package com.bellevex.juniorstrong.bean;

public class VideoItemShortBean {
    private String title;
    private String describe;
    private String time;
    private String user_taskid;
    private String pic;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public VideoItemShortBean() {
    }

    /**
     * Argument order is title, describe, time, user_taskid, pic; all are strings, so swapped
     * arguments compile without any error.
     */
    public VideoItemShortBean(String title, String describe, String time, String user_taskid, String pic) {
        this.title = title;
        this.describe = describe;
        this.time = time;
        this.user_taskid = user_taskid;
        this.pic = pic;
    }

    public String getTitle() { return title; }
    public String getDescribe() { return describe; }
    public String getTime() { return time; }
    public String getUser_taskid() { return user_taskid; }
    public String getPic() { return pic; }
    public void setTitle(String title) { this.title = title; }
    public void setDescribe(String describe) { this.describe = describe; }
    public void setTime(String time) { this.time = time; }
    public void setUser_taskid(String user_taskid) { this.user_taskid = user_taskid; }
    public void setPic(String pic) { this.pic = pic; }
}
