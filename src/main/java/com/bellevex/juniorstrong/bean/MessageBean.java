/*
 * Response with an integer code and a list of string-to-string maps.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;
import java.util.Map;

public class MessageBean {
    private int code;
    private List<Map<String, String>> data;

    public int getCode() { return code; }
    public List<Map<String, String>> getData() { return data; }
}
