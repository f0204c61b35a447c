/*
 * Holds a single vurl string, readable but never set by this class.
 */
package com.bellevex.juniorstrong.bean;

public class VideoUrlBean {
    private String vurl;

    public String getVurl() { return vurl; }
}
