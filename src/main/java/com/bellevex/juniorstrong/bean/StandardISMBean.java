/*
 * Wraps only a data map from string keys to Object values, read through one getter.
 */
package com.bellevex.juniorstrong.bean;

import java.util.Map;

public class StandardISMBean {
    private Map<String, Object> data;

    public Map<String, Object> getData() { return data; }
}
