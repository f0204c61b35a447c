/*
 * Holds three read-only strings, honor_pic, honor_name and honor_time, each exposed by a getter
 * with the same underscore name.
 */
package com.bellevex.juniorstrong.bean;

public class PersonalPageRewardList {
    private String honor_pic;
    private String honor_name;
    private String honor_time;

    public String getHonor_pic() { return honor_pic; }
    public String getHonor_name() { return honor_name; }
    public String getHonor_time() { return honor_time; }
}
