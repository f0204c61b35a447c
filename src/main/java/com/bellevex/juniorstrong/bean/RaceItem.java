/*
 * Describes one race by id, name, pic_url, start_at and end_at strings.
 */
package com.bellevex.juniorstrong.bean;

public class RaceItem {
    private String id;
    private String name;
    private String pic_url;
    private String start_at;
    private String end_at;

    /**
     * Leaves every field null, including pic_url, which has no setter and so stays null for
     * objects built this way.
     */
    public RaceItem() {
    }

    /**
     * Leaves start_at and end_at null for their setters to fill later, while pic_url can only be
     * set here.
     */
    public RaceItem(String id, String name, String pic_url) {
        this.id = id;
        this.name = name;
        this.pic_url = pic_url;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPic_url() { return pic_url; }
    public String getStart_at() { return start_at; }
    public String getEnd_at() { return end_at; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setStart_at(String start_at) { this.start_at = start_at; }
    public void setEnd_at(String end_at) { this.end_at = end_at; }
}
