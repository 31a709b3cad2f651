package com.galvotia.maternityonline_doctor.bean;

import java.io.Serializable;

/**
 * 康复视频: url holds the thumbnail until VideoActivity replaces it with the video's address.
 * Serializable, as it is handed to VideoActivity in a Bundle.
 */
public class VideoBean implements Serializable {
    String id;
    String title;
    String url;
    String type;
    String excerpt;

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
}
