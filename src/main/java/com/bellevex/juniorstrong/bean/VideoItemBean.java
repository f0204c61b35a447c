/*
 * Wraps a response with an int code, a message and a list of VideoItemShortBean entries, all
 * read-only here.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;

public class VideoItemBean {
    private int code;
    private String message;
    private List<VideoItemShortBean> data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public List<VideoItemShortBean> getData() { return data; }
}
