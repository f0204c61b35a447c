/*
 * Six-string record fixed at construction, since there are no setters; id, uid, name, classes,
 * logo and nichen are all passed in one call.
 */
package com.bellevex.juniorstrong.bean;

public class CampusInsertApplyBean {
    private String id;
    private String uid;
    private String name;
    private String classes;
    private String logo;
    private String nichen;

    public CampusInsertApplyBean(String id, String uid, String name, String classes, String logo, String nichen) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.classes = classes;
        this.logo = logo;
        this.nichen = nichen;
    }

    public String getUid() { return uid; }
    public String getName() { return name; }
    public String getClasses() { return classes; }
    public String getLogo() { return logo; }
    public String getNichen() { return nichen; }
}
