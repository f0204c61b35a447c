/*
 * Keeps one shared TaskInfo, created when the class loads and returned by sharedTaskInfo, whose
 * vurl, taskname, taskdetail and done strings any caller can overwrite; done has a setter but no
 * getter.
 */
package com.bellevex.juniorstrong.bean;

public class TaskInfo {
    private static TaskInfo taskInfo = new TaskInfo();
    private String vurl;
    private String taskname;
    private String taskdetail;
    private String done;

    public static TaskInfo sharedTaskInfo() { return taskInfo; }

    public String getVurl() { return vurl; }
    public String getTaskname() { return taskname; }
    public String getTaskdetail() { return taskdetail; }
    public void setVurl(String vurl) { this.vurl = vurl; }
    public void setTaskname(String taskname) { this.taskname = taskname; }
    public void setTaskdetail(String taskdetail) { this.taskdetail = taskdetail; }
    public void setDone(String done) { this.done = done; }
}
