/*
 * Mutable holder of eleven string fields, filled through one of two constructors and then read or
 * changed through getters and setters. Every value, including comment, view, zanhits and share, is
 * kept as a String, and no parsing or validation happens here.
 */
package com.bellevex.juniorstrong.bean;

public class RaceVideoItemBean {

    /**
     * All fields start null; which ones get a value depends on the constructor used.
     */
    private String taskid;
    private String uida;
    private String match_task;
    private String vpic;
    private String ttitle;
    private String name;
    private String ptime;
    private String comment;
    private String view;
    private String zanhits;
    private String share;

    /**
     * This nine-argument form leaves match_task and name null. Because its parameter list skips
     * those two, the arguments after uida shift: the third argument is vpic here but match_task in
     * the eleven-argument form.
     */
    public RaceVideoItemBean(String taskid, String uida, String vpic, String ttitle, String ptime, String comment, String view, String zanhits,String share) {
        this.taskid = taskid;
        this.uida = uida;
        this.vpic = vpic;
        this.ttitle = ttitle;
        this.ptime = ptime;
        this.comment = comment;
        this.view = view;
        this.zanhits = zanhits;
        this.share = share;
    }

    /**
     * This eleven-argument form sets every field, taking its parameters in field declaration
     * order.
     */
    public RaceVideoItemBean(String taskid, String uida, String match_task, String vpic, String ttitle, String name, String ptime, String comment, String view, String zanhits, String share) {
        this.taskid = taskid;
        this.uida = uida;
        this.match_task = match_task;
        this.vpic = vpic;
        this.ttitle = ttitle;
        this.name = name;
        this.ptime = ptime;
        this.comment = comment;
        this.view = view;
        this.zanhits = zanhits;
        this.share = share;
    }
    /**
     * Accessors read and write the fields directly, with no checks.
     */
    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getUida() {
        return uida;
    }

    public void setUida(String uida) {
        this.uida = uida;
    }

    public String getMatch_task() {
        return match_task;
    }

    public void setMatch_task(String match_task) {
        this.match_task = match_task;
    }

    public String getVpic() {
        return vpic;
    }

    public void setVpic(String vpic) {
        this.vpic = vpic;
    }

    public String getTtitle() {
        return ttitle;
    }

    public void setTtitle(String ttitle) {
        this.ttitle = ttitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getZanhits() {
        return zanhits;
    }

    public void setZanhits(String zanhits) {
        this.zanhits = zanhits;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }
}
