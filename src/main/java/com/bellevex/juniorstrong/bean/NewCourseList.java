/*
 * Course row data: id, name, teacher, price and picture URL; MyListAdapterUtil reads all of these
 * except id.
 */
package com.bellevex.juniorstrong.bean;

public class NewCourseList {
    private String id;
    private String name;
    private String teacher;
    private String price;
    private String pic_url;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getTeacher() { return teacher; }
    public String getPrice() { return price; }
    public String getPic_url() { return pic_url; }
}
