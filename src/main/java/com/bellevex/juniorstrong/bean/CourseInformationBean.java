/*
 * Read-only record of nine string fields: id, name, school id, teacher, introduction, price,
 * picture URL, state and task URL, filled by deserialization.
 */
package com.bellevex.juniorstrong.bean;

public class CourseInformationBean {
    private String id;
    private String name;
    private String school_id;
    private String teacher;
    private String introduce;
    private String price;
    private String pic_url;
    private String state;
    private String task_url;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getSchool_id() { return school_id; }
    public String getTeacher() { return teacher; }
    public String getIntroduce() { return introduce; }
    public String getPrice() { return price; }
    public String getPic_url() { return pic_url; }
    public String getState() { return state; }
    public String getTask_url() { return task_url; }
}
