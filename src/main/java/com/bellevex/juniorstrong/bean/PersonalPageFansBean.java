/*
 * Record of uid, name, logo, zanhits and following; only following has a setter, so it alone can
 * change on a loaded item.
 */
package com.bellevex.juniorstrong.bean;

public class PersonalPageFansBean {
    private String uid;
    private String name;
    private String logo;
    private String zanhits;
    private String following;

    public String getUid() { return uid; }
    public String getName() { return name; }
    public String getLogo() { return logo; }
    public String getZanhits() { return zanhits; }
    public String getFollowing() { return following; }
    public void setFollowing(String following) { this.following = following; }
}
