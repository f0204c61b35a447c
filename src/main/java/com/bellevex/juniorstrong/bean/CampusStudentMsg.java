/*
 * Six-string record set once through its constructor; every field has a getter and none can change
 * afterward.
 */
package com.bellevex.juniorstrong.bean;

public class CampusStudentMsg {
    private String id;
    private String name;
    private String xname;
    private String classess;
    private String logo;
    private String temp;

    public CampusStudentMsg(String id, String name, String xname, String classess, String logo, String temp) {
        this.id = id;
        this.name = name;
        this.xname = xname;
        this.classess = classess;
        this.logo = logo;
        this.temp = temp;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getXname() { return xname; }
    public String getClassess() { return classess; }
    public String getLogo() { return logo; }
    public String getTemp() { return temp; }
}
