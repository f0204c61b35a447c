/*
 * Wraps a nested DataBean holding one tag string; both levels expose only getters.
 */
package com.bellevex.juniorstrong.bean;

public class TagsBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String tag;

        public String getTag() { return tag; }
    }
}
