/*
 * Builds a record of six strings through one constructor taking id, city, name, zanhits, qianm and
 * logo in that order; there are no setters, so changing a value means creating a new object.
 */
package com.bellevex.juniorstrong.bean;

public class VIPUserInfoBean {
    private String id;
    private String city;
    private String name;
    private String zanhits;
    private String qianm;
    private String logo;

    public VIPUserInfoBean(String id, String city, String name, String zanhits, String qianm, String logo) {
        this.id = id;
        this.city = city;
        this.name = name;
        this.zanhits = zanhits;
        this.qianm = qianm;
        this.logo = logo;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getZanhits() { return zanhits; }
    public String getQianm() { return qianm; }
    public String getLogo() { return logo; }
}
