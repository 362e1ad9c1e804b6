// Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroup.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group: id, name, description, owner and members (the owner is a member too).
 */
public class EMGroup {
    private final String groupId;
    private final String owner;
    private final String description;
    private String groupName;
    private final List<String> members = new ArrayList<String>();

    EMGroup(String groupId, String groupName, String description, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public synchronized String getGroupName() {
        return groupName;
    }

    synchronized void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    synchronized void addMember(String member) {
        if (!members.contains(member)) {
            members.add(member);
        }
    }

    synchronized boolean removeMember(String member) {
        return members.remove(member);
    }
}
