/*
 * Stand-in for the Easemob chat SDK's EMGroupChangeListener: told of applications to join a group the user owns.
 */
package com.easemob.chat;

public interface EMGroupChangeListener {

    void onApplicationReceived(String groupId, String groupName, String applicant, String reason);
}
