/*
 * Wraps a response with an int code, a message and a data map of string keys to string values.
 */
package com.bellevex.juniorstrong.bean;

import java.util.Map;

public class VersionBean {
    private int code;
    private String message;
    private Map<String, String> data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public Map<String, String> getData() { return data; }
}
