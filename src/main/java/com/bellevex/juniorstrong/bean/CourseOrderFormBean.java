/*
 * Read-only record of a course order's id, name, school id, teacher, price and picture URL, all
 * stored as strings.
 */
package com.bellevex.juniorstrong.bean;

public class CourseOrderFormBean {
    private String id;
    private String name;
    private String school_id;
    private String teacher;
    private String price;
    private String pic_url;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getSchool_id() { return school_id; }
    public String getTeacher() { return teacher; }
    public String getPrice() { return price; }
    public String getPic_url() { return pic_url; }
}
