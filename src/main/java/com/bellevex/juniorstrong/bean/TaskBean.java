/*
 * Wraps a code, a message and data typed as Object, so callers must cast or inspect data
 * themselves.
 */
package com.bellevex.juniorstrong.bean;

public class TaskBean {
    private int code;
    private String message;
    private Object data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public Object getData() { return data; }
}
