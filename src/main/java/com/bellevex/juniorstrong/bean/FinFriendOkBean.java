/*
 * Record of id, logo, person name, nichen and friend; friend is the only field with a setter, so
 * it can be changed on a loaded item.
 */
package com.bellevex.juniorstrong.bean;

public class FinFriendOkBean {
    private String id;
    private String logo;
    private String peopleName;
    private String nichen;
    private String friend;

    public String getId() { return id; }
    public String getLogo() { return logo; }
    public String getPeopleName() { return peopleName; }
    public String getNichen() { return nichen; }
    public String getFriend() { return friend; }
    public void setFriend(String friend) { this.friend = friend; }
}
