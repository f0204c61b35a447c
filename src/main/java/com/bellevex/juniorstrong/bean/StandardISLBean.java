/*
 * Wraps a response of an int code, a message and data as a list of string-to-string maps, each
 * read through a getter.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;
import java.util.Map;

public class StandardISLBean {
    private int code;
    private String message;
    private List<Map<String, String>> data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public List<Map<String, String>> getData() { return data; }
}
