/*
 * Mutable holder of seven string fields, each with a plain getter and setter. No constructor is
 * declared, so the implicit no-argument one leaves every field null until its setter runs.
 */
package com.bellevex.juniorstrong.bean;

public class ChannalBean {

    private String logo;
    private String utid;
    private String nichen;

    private String ttitle;

    private String vurl;


    private String taskdetail;
    private String vpic;

    /**
     * Getters return the stored reference as is, so an unset field comes back as null.
     */
    public String getUtid() {
        return utid;
    }

    public void setUtid(String utid) {
        this.utid = utid;
    }

    public String getNichen() {
        return this.nichen;
    }

    public void setNichen(String nichen) {
        this.nichen = nichen;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTtitle() {
        return this.ttitle;
    }

    public void setTtitle(String ttitle) {
        this.ttitle = ttitle;
    }

    public String getVurl() {
        return this.vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }

    public String getVpic() {
        return this.vpic;
    }

    public void setVpic(String vpic) {
        this.vpic = vpic;
    }

    public String getTaskdetail() {
        return this.taskdetail;
    }

    public void setTaskdetail(String taskdetail) {
        this.taskdetail = taskdetail;
    }

}
