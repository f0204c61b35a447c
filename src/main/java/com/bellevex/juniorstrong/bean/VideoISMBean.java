/*
 * Wraps a data map from string keys to Object values behind one getter.
 */
package com.bellevex.juniorstrong.bean;

import java.util.Map;

public class VideoISMBean {
    private Map<String, Object> data;

    public Map<String, Object> getData() { return data; }
}
