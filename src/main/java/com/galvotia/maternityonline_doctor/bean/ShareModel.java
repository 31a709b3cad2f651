/*
 * Holds eight share fields as plain strings, each with a getter and setter and no default, so an
 * unset field reads as null.
 */
package com.galvotia.maternityonline_doctor.bean;

/**
 * What a share sends: SharePopupWindow.initShareParams turns it into the share parameters.
 */
public class ShareModel {
    String comment;
    String site;
    /**
     * imagePath and imageUrl are independent; nothing here prefers one or clears the other.
     */
    String imagePath;
    String imageUrl;
    String text;
    String title;
    /**
     * url and titleUrl are likewise set separately and never derived from each other.
     */
    String url;
    String titleUrl;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }
}
