/*
 * Read-only record of id, name, city and logo, filled by deserialization.
 */
package com.bellevex.juniorstrong.bean;

public class CampusStyleBean {
    private String id;
    private String name;
    private String city;
    private String logo;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCity() { return city; }
    public String getLogo() { return logo; }
}
