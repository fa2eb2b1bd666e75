package com.evernote.ui.avatar;

/**
 * A person shown as an avatar: a note or notebook viewer, a workspace member or a recipient.
 */
public class Avatar implements Comparable<Avatar> {
    public int userId;
    public String name;
    public String email;
    public String photoUrl;
    /** Member of the same business as the signed-in user. */
    public boolean sameBusiness;
    /** Holds the edit lock of the note. */
    public boolean lockHolder;
    /** Drawn with a highlight ring. */
    public boolean highlighted;
    /** Workspace privilege level. */
    public int privilege;
    /** The user record of the member, when it could be read. */
    public Object userInfo;
    /** Position in a list of avatars; the first one is the primary. */
    public int index;
    public boolean isPrimary;

    /**
     * Display order of a row of avatars: the holder of the edit lock first, then by name (case
     * ignored; unnamed last), then by user id.
     */
    @Override
    public int compareTo(Avatar other) {
        if (other == null) {
            return -1;
        }
        if (lockHolder != other.lockHolder) {
            return lockHolder ? -1 : 1;
        }
        if (name == null || other.name == null) {
            if (name != other.name) {
                return name == null ? 1 : -1;
            }
        } else {
            int byName = name.compareToIgnoreCase(other.name);
            if (byName != 0) {
                return byName;
            }
        }
        return Integer.compare(userId, other.userId);
    }

    @Override
    public String toString() {
        return "Avatar{userId=" + userId + ", name=" + name + "}";
    }
}
