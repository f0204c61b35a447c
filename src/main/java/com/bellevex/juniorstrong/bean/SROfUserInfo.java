/*
 * Holds id, name, nichen and logo strings with getters only; nothing in the class sets them.
 */
package com.bellevex.juniorstrong.bean;

public class SROfUserInfo {
    private String id;
    private String name;
    private String nichen;
    private String logo;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getNichen() { return nichen; }
    public String getLogo() { return logo; }
}
