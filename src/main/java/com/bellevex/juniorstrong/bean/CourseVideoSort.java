/*
 * Record of a name, a parameter name and a list of keyword maps, each map holding string pairs.
 */
package com.bellevex.juniorstrong.bean;

import java.util.List;
import java.util.Map;

public class CourseVideoSort {
    private String name;
    private String paramname;
    private List<Map<String, String>> keywords;

    public String getName() { return name; }
    public String getParamname() { return paramname; }
    public List<Map<String, String>> getKeywords() { return keywords; }
}
