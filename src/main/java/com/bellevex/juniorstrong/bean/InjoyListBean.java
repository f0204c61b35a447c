/*
 * Record of id, name, picture, jump URL and end time, each with a getter and a setter, so it can
 * be built with the default constructor and filled field by field.
 */
package com.bellevex.juniorstrong.bean;

public class InjoyListBean {
    private String id;
    private String name;
    private String pic;
    private String jump_url;
    private String end_at;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPic() { return pic; }
    public String getJump_url() { return jump_url; }
    public String getEnd_at() { return end_at; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setPic(String pic) { this.pic = pic; }
    public void setJump_url(String jump_url) { this.jump_url = jump_url; }
    public void setEnd_at(String end_at) { this.end_at = end_at; }
}
