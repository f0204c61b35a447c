/*
 * Holds name, nichen, zanhits, qianm and logo strings, each exposed only through a getter, with no
 * setter or constructor arguments.
 */
package com.bellevex.juniorstrong.bean;

public class VideoUserInfoBean {
    private String name;
    private String nichen;
    private String zanhits;
    private String qianm;
    private String logo;

    public String getName() { return name; }
    public String getNichen() { return nichen; }
    public String getZanhits() { return zanhits; }
    public String getQianm() { return qianm; }
    public String getLogo() { return logo; }
}
