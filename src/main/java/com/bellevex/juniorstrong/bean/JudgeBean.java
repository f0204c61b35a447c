/*
 * Mutable holder of three string fields that are set together at construction and can be read or
 * replaced one at a time afterwards.
 */
package com.bellevex.juniorstrong.bean;

public class JudgeBean {
    private String match_id;
    private String judges_name;
    private String pic_url;

    /**
     * Declaring this constructor removes the implicit no-argument one, so all three values must be
     * supplied; nulls are stored unchecked.
     */
    public JudgeBean(String match_id, String judges_name, String pic_url) {
        this.match_id = match_id;
        this.judges_name = judges_name;
        this.pic_url = pic_url;
    }

    public String getMatch_id() {
        return match_id;
    }

    public void setMatch_id(String match_id) {
        this.match_id = match_id;
    }

    public String getJudges_name() {
        return judges_name;
    }

    public void setJudges_name(String judges_name) {
        this.judges_name = judges_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
