/*
 * Read-only record of name, contacts, institution number, city, logo, address, email and content;
 * with no constructor or setters, it is filled by deserialization.
 */
package com.bellevex.juniorstrong.bean;

public class CampusMsgBean {
    private String name;
    private String contacts;
    private String institution_number;
    private String city;
    private String logo;
    private String address;
    private String email;
    private String content;

    public String getName() { return name; }
    public String getContacts() { return contacts; }
    public String getInstitution_number() { return institution_number; }
    public String getCity() { return city; }
    public String getLogo() { return logo; }
    public String getAddress() { return address; }
    public String getEmail() { return email; }
    public String getContent() { return content; }
}
