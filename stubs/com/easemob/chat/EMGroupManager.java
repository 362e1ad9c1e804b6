// Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroupManager (the real SDK is not served).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat groups. The "server" copy of every group lives in memory for the whole JVM; the local
 * copies are the ones saved with createOrUpdateLocalGroup. Calls act for the user signed in to
 * EMChatManager and throw EaseMobException when nobody is signed in or the group does not exist.
 */
public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    private final Map<String, EMGroup> serverGroups = new HashMap<String, EMGroup>();
    private final Map<String, EMGroup> localGroups = new HashMap<String, EMGroup>();
    private long lastId = System.currentTimeMillis();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return instance;
    }

    synchronized EMGroup serverGroup(String groupId) {
        return serverGroups.get(groupId);
    }

    private static String signedInUser() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not signed in");
        }
        return user;
    }

    private EMGroup existing(String groupId) throws EaseMobException {
        EMGroup group = serverGroups.get(groupId);
        if (group == null) {
            throw new EaseMobException("group not found: " + groupId);
        }
        return group;
    }

    /** Creates a group owned by the signed-in user, with the given members besides the owner. */
    public EMGroup createPublicGroup(String groupName, String description, String[] members, boolean needApproval) throws EaseMobException {
        String owner = signedInUser();
        synchronized (this) {
            // needApproval is ignored and the id comes from a counter seeded with the start time,
            // whereas in the real SDK the server creates the group and assigns its id.
            EMGroup group = new EMGroup(String.valueOf(++lastId), groupName, description, owner);
            group.addMember(owner);
            for (String member : members) {
                group.addMember(member);
            }
            serverGroups.put(group.getGroupId(), group);
            localGroups.put(group.getGroupId(), group);
            return group;
        }
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        return existing(groupId);
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        localGroups.put(group.getGroupId(), group);
    }

    /** The locally saved group, or null. */
    public synchronized EMGroup getGroup(String groupId) {
        return localGroups.get(groupId);
    }

    public void joinGroup(String groupId) throws EaseMobException {
        String user = signedInUser();
        synchronized (this) {
            EMGroup group = existing(groupId);
            group.addMember(user);
            localGroups.put(groupId, group);
        }
    }

    public void exitFromGroup(String groupId) throws EaseMobException {
        String user = signedInUser();
        synchronized (this) {
            existing(groupId).removeMember(user);
            localGroups.remove(groupId);
        }
    }

    /** Dissolves the group; only its owner may. */
    public void exitAndDeleteGroup(String groupId) throws EaseMobException {
        String user = signedInUser();
        synchronized (this) {
            if (!existing(groupId).getOwner().equals(user)) {
                throw new EaseMobException("only the owner may dissolve the group");
            }
            serverGroups.remove(groupId);
            localGroups.remove(groupId);
        }
    }

    public synchronized void changeGroupName(String groupId, String groupName) throws EaseMobException {
        existing(groupId).setGroupName(groupName);
    }
}
