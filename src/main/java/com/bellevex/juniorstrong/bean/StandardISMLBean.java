/*
 * Wraps a data map whose values are string lists, with a single getter.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;
import java.util.Map;

public class StandardISMLBean {
    private Map<String, List<String>> data;

    public Map<String, List<String>> getData() { return data; }
}
