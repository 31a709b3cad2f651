/*
 * Holds one health-education post as six strings with a getter and setter each, except type, which
 * can be set but not read back.
 */
package com.galvotia.maternityonline_doctor.bean;

/**
 * 健康教育文章: url holds the post's image, post_url the article page.
 */
public class HealthBean {
    String id;
    String title;
    String url;
    /**
     * Stored as text only.
     */
    String type;
    String excerpt;
    String post_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }
}
