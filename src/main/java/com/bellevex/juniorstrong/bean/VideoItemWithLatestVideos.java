package com.bellevex.juniorstrong.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoItemWithLatestVideos {

    /**
     * userInfo is created eagerly, so getUserInfo returns non-null unless setUserInfo(null) is
     * called.
     */
    private UserInfo userInfo = new UserInfo();

    private String time;

    private List<VideoItemShortBean> videoItemShortBeanList;

    /**
     * Both of these constructors start with an empty list rather than null.
     */
    public VideoItemWithLatestVideos(){
        videoItemShortBeanList = new ArrayList<VideoItemShortBean>();
    }

    public VideoItemWithLatestVideos(String userid, String nichen, String logo, String zanhits,String qianm){

        userInfo.setId(userid);
        userInfo.setNichen(nichen);
        userInfo.setLogo(logo);
        userInfo.setZanhits(zanhits);
        userInfo.setQianm(qianm);
        videoItemShortBeanList = new ArrayList<VideoItemShortBean>();
    }
    /**
     * The given list is stored by reference, not copied. Later changes through either reference
     * are shared, and a null argument leaves the list null.
     */
    public VideoItemWithLatestVideos(List<VideoItemShortBean> videoItemShortBeanListe){
         videoItemShortBeanList = new ArrayList<VideoItemShortBean>();
        this.videoItemShortBeanList = videoItemShortBeanListe;
    }

    public List<VideoItemShortBean> getVideoItemShortBeanList() {
        return videoItemShortBeanList;
    }

    public void setVideoItemShortBeanList(List<VideoItemShortBean> videoItemShortBeanList) {
        this.videoItemShortBeanList = videoItemShortBeanList;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


}
