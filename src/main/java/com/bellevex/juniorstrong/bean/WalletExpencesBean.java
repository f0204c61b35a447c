/*
 * Holds dir, title and addtime strings for one entry, read-only through getters.
 */
package com.bellevex.juniorstrong.bean;

public class WalletExpencesBean {
    private String dir;
    private String title;
    private String addtime;

    public String getDir() { return dir; }
    public String getTitle() { return title; }
    public String getAddtime() { return addtime; }
}
