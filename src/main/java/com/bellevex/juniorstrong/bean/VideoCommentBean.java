/*
 * Holds one comment as seven strings, id, uid, user, nichen, content, addtime and logo, readable
 * only through getters; nothing in the class sets them.
 */
package com.bellevex.juniorstrong.bean;

public class VideoCommentBean {
    private String id;
    private String uid;
    private String user;
    private String nichen;
    private String content;
    private String addtime;
    private String logo;

    public String getId() { return id; }
    public String getUid() { return uid; }
    public String getUser() { return user; }
    public String getNichen() { return nichen; }
    public String getContent() { return content; }
    public String getAddtime() { return addtime; }
    public String getLogo() { return logo; }
}
