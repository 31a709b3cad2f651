/*
 * Holds one group invitation or application: sender, reason, group id and name, a time and a
 * status. ApplyAdapter reads the status to pick its row text. id and time default to 0 and status
 * to null until set.
 */
package com.galvotia.maternityonline_doctor.bean;

/**
 * 群组申请与通知消息
 */
public class InviteMessage {
    private int id;
    private String from;
    private long time;
    private String reason;
    /**
     * A null status is shown by ApplyAdapter as an application, since it only tests for
     * BEINVITEED.
     */
    private InviteMesageStatus status;
    private String groupId;
    private String groupName;

    public enum InviteMesageStatus {
        /** 收到入群邀请 */
        BEINVITEED,
        /** 收到入群申请 */
        BEAPPLYED
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
