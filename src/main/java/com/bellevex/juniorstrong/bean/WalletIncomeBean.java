/*
 * Holds dir, title, nums and addtime strings for one entry, with getters and no setters.
 */
package com.bellevex.juniorstrong.bean;

public class WalletIncomeBean {
    private String dir;
    private String title;
    private String nums;
    private String addtime;

    public String getDir() { return dir; }
    public String getTitle() { return title; }
    public String getNums() { return nums; }
    public String getAddtime() { return addtime; }
}
