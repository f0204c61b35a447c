/*
 * Wraps a response made of an int code, a message and a list of PersonalPageRewardList entries,
 * all read-only.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;

public class PersonalPageRewardBean {
    private int code;
    private String message;
    private List<PersonalPageRewardList> data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public List<PersonalPageRewardList> getData() { return data; }
}
