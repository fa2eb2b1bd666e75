package com.obnevio.discoveryinxiang.model;

/**
 * Body of the "blog-reply/permission" call: who may reply to a public note or to all of a
 * user's notes. The permission object exists from construction; callers fill its fields.
 */
public class SetReplyPermissionRequest {

    /** What the permission applies to. */
    public enum TargetType {
        BLOG_NOTE,
        BLOG_USER
    }

    /** Who may reply. */
    public enum PermissionLevel {
        NO_ACCESS,
        READ_AND_WRITE
    }

    public static class Permission {
        /** A {@link TargetType} name. */
        public String targetType;
        /** The note guid (BLOG_NOTE) or user id (BLOG_USER). */
        public String targetId;
        /** A {@link PermissionLevel} name. */
        public String permissionLevel;
    }

    public Permission permission = new Permission();
}
