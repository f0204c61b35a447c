/*
 * Response with an integer code and a data map from string keys to lists of strings.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;
import java.util.Map;

public class CitySLBean {
    private int code;
    private Map<String, List<String>> data;

    public int getCode() { return code; }
    public Map<String, List<String>> getData() { return data; }
}
