/*
 * Same response shape as BaseInforList, except that data is a single string map instead of a list
 * of them.
 */
package com.bellevex.juniorstrong.Utils;

import java.util.Map;

public class BaseInforMap {
    private String status;
    private String error;
    private Map<String, String> data;

    public String getStatus() { return status; }
    public String getError() { return error; }
    public Map<String, String> getData() { return data; }
}
