/*
 * Carries just an int code and a message, both read-only.
 */
package com.bellevex.juniorstrong.bean;

public class SupportBean {
    private int code;
    private String message;

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
