/*
 * Mutable holder of seven string fields that can be built empty, with four values or with five,
 * and then completed through setters. examiner and user_task_count can only be set through
 * setters, since no constructor takes them.
 */
package com.bellevex.juniorstrong.bean;

public class TaskListBean {

    private String taskid;
    private String vpic;
    private String taskname;
    private String taskdetail;
    private String done;
    private String examiner;

    private String user_task_count;

    public String getUser_task_count() {
        return user_task_count;
    }

    public void setUser_task_count(String user_task_count) {
        this.user_task_count = user_task_count;
    }



    public String getExaminer() {
        return examiner;
    }

    public void setExaminer(String examiner) {
        this.examiner = examiner;
    }

    /**
     * The explicit no-argument constructor is needed because other constructors are declared; it
     * leaves every field null.
     */
    public TaskListBean(){  }

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }
    /**
     * The parameter order is taskname, taskdetail, taskid, vpic, which differs from the field
     * declaration order, so positional calls must follow this signature. done stays null.
     */
    public TaskListBean(String taskname, String taskdetail, String taskid, String vpic) {
        this.taskname = taskname;
        this.taskdetail = taskdetail;
        this.taskid = taskid;
        this.vpic = vpic;
    }

    /**
     * Same as the four-argument form, with done as the fifth argument.
     */
    public TaskListBean(String taskname, String taskdetail, String taskid, String vpic, String done) {
        this.taskname = taskname;
        this.taskdetail = taskdetail;
        this.taskid = taskid;
        this.vpic = vpic;
        this.done = done;
    }

    public String getTaskid() {
        return this.taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getVpic() {
        return this.vpic;
    }

    public void setVpic(String vpic) {
        this.vpic = vpic;
    }

    public String getTaskname() {
        return this.taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getTaskdetail() {
        return this.taskdetail;
    }

    public void setTaskdetail(String taskdetail) {
        this.taskdetail = taskdetail;
    }

}
