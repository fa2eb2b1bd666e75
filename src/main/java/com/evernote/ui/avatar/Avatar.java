package com.evernote.ui.avatar;

/**
 * A person shown as an avatar: a note or notebook viewer, a workspace member or a recipient.
 */
public class Avatar {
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

    @Override
    public String toString() {
        return "Avatar{userId=" + userId + ", name=" + name + "}";
    }
}
