/*
 * Holds one favourite as eleven strings, with no default, validation or choice of kind here. id,
 * image, title, type, excerpt, post_url, preferential_price and name can be read back; video,
 * sales_volume and link have setters only.
 */
package com.galvotia.maternityonline_doctor.bean;

/**
 * One favourite: goods (name, preferential_price, ...) or a post (title, excerpt, post_url, video).
 * Fields the server did not send stay null, which CollectFragmentAdapter checks.
 */
public class CollectBeanTest {
    String id;
    String image;
    String title;
    /**
     * Stored as text; this class maps no value of it to goods or a post.
     */
    String type;
    /**
     * Can be set but not read back through this class.
     */
    String video;
    String excerpt;
    String post_url;
    /**
     * Kept as a string, so a count or amount needs parsing wherever it is used.
     */
    String sales_volume;
    String preferential_price;
    /**
     * Like video and sales_volume, this has only a setter.
     */
    String link;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideo(String video) {
        this.video = video;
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

    public void setSales_volume(String sales_volume) {
        this.sales_volume = sales_volume;
    }

    public String getPreferential_price() {
        return preferential_price;
    }

    public void setPreferential_price(String preferential_price) {
        this.preferential_price = preferential_price;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
