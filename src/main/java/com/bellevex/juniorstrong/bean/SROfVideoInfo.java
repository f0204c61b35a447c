/*
 * Holds id, ttitle and pic strings behind getters; the class has no setters or constructor
 * arguments.
 */
package com.bellevex.juniorstrong.bean;

public class SROfVideoInfo {
    private String id;
    private String ttitle;
    private String pic;

    public String getId() { return id; }
    public String getTtitle() { return ttitle; }
    public String getPic() { return pic; }
}
