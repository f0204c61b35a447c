/*
 * Mutable holder of thirteen string fields, built through the implicit no-argument constructor
 * with every field null and then filled through setters. Every value, including pinned, viewonly,
 * done and user_task_count, is kept as a String without parsing or validation.
 */
package com.bellevex.juniorstrong.bean;

public class SROfTaskInfo {
    /**
     * Several field names (taskid, taskname, taskdetail, examiner, vpic, done, user_task_count)
     * match TaskListBean, yet neither class converts to the other, so moving data between them
     * means copying each field by hand.
     */
    private String taskid;
    private String taskname;
    private String taskdetail;
    private String examiner;
    private String classid;
    private String ptime;
    private String ftime;
    private String vpic;
    private String vurl;
    private String pinned;

    private String viewonly;

    private String done;

    private String user_task_count;



    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getTaskdetail() {
        return taskdetail;
    }

    public void setTaskdetail(String taskdetail) {
        this.taskdetail = taskdetail;
    }

    public String getExaminer() {
        return examiner;
    }

    public void setExaminer(String examiner) {
        this.examiner = examiner;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public String getVpic() {
        return vpic;
    }

    public void setVpic(String vpic) {
        this.vpic = vpic;
    }

    public String getVurl() {
        return vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }

    public String getPinned() {
        return pinned;
    }

    public void setPinned(String pinned) {
        this.pinned = pinned;
    }

    /**
     * Like every getter here, this returns null until the matching setter is called, since no
     * constructor assigns any field.
     */
    public String getViewonly() {
        return this.viewonly;
    }

    public void setViewonly(String viewonly) {
        this.viewonly = viewonly;
    }
    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }
    public String getUser_task_count() {
        return user_task_count;
    }

    public void setUser_task_count(String user_task_count) {
        this.user_task_count = user_task_count;
    }
}
