/*
 * Response wrapper whose data object carries a single alias string.
 */
package com.bellevex.juniorstrong.bean;

public class AliasBean {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String alias;

        public String getAlias() { return alias; }
    }
}
