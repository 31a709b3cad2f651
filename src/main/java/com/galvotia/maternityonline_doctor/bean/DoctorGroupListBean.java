/*
 * Holds one doctor group as seven strings and is Serializable. id and name can be read back;
 * membership, invite, visibility and size fields have only setters.
 */
package com.galvotia.maternityonline_doctor.bean;

import java.io.Serializable;

public class DoctorGroupListBean implements Serializable {
    private String id;
    private String name;
    /**
     * The flags membersonly, allowinvites and isPublic stay strings; nothing here turns them into
     * booleans.
     */
    private String membersonly;
    private String allowinvites;
    private String isPublic;
    /**
     * maxusers and affiliations_count are text, so no comparison between them happens in this
     * class.
     */
    private String maxusers;
    private String affiliations_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMembersonly(String membersonly) {
        this.membersonly = membersonly;
    }

    public void setAllowinvites(String allowinvites) {
        this.allowinvites = allowinvites;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public void setMaxusers(String maxusers) {
        this.maxusers = maxusers;
    }

    public void setAffiliations_count(String affiliations_count) {
        this.affiliations_count = affiliations_count;
    }
}
