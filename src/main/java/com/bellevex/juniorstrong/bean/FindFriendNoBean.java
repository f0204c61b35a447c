/*
 * Record of a person's name and phone number.
 */
package com.bellevex.juniorstrong.bean;

public class FindFriendNoBean {
    private String peopleName;
    private String phoneNum;

    public String getPeopleName() { return peopleName; }
    public String getPhoneNum() { return phoneNum; }
}
