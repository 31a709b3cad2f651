package com.galvotia.maternityonline_doctor.bean;

import org.json.JSONArray;

/**
 * One tab of 我的收藏: its title and the favourites of that kind as the server sent them.
 */
public class CollectBean {
    String title;
    JSONArray array;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONArray getArray() {
        return array;
    }

    public void setArray(JSONArray array) {
        this.array = array;
    }
}
