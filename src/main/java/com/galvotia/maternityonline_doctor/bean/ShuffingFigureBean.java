/*
 * Holds one record of five String values (id, url, bind_id, ad_type, post_url), stored and
 * returned exactly as set, with no checking.
 */
package com.galvotia.maternityonline_doctor.bean;

/**
 * Unlike the Serializable beans beside it, this class cannot be stored in a Bundle through
 * putSerializable.
 */
public class ShuffingFigureBean {
    private String id;
    private String url;
    private String bind_id;
    private String ad_type;
    private String post_url;

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBind_id() {
        return bind_id;
    }

    public void setBind_id(String bind_id) {
        this.bind_id = bind_id;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }
}
