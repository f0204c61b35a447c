/*
 * Pairs a UserInfo with a list of VideoItemShortBean entries and a time string. The constructor
 * chosen decides whether the list is a fresh ArrayList or the caller's own list, and whether the
 * UserInfo is filled.
 */
package com.bellevex.juniorstrong.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoItemWithLatestVideos {

    /**
     * Initialized at declaration, so every constructor starts with a non-null UserInfo unless
     * setUserInfo later replaces it.
     */
    private UserInfo userInfo = new UserInfo();

    private String time;

    private List<VideoItemShortBean> videoItemShortBeanList;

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
     * Keeps the caller's list reference, so later changes by either side are shared; passing null
     * leaves the list null.
     */
    public VideoItemWithLatestVideos(List<VideoItemShortBean> videoItemShortBeanList){
        this.videoItemShortBeanList = videoItemShortBeanList;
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
