package com.obnevio.profile.bean;

/**
 * What the public link of a note allows the current user.
 */
public class FetchSharedPublicLinkPrivilege extends ProfileBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The note, the link's privilege (0 none, 1 may ask, 2 may join), the user's role on it and the edit permission.
     */
    public static class DataBean {
        private String guid;
        private int privilege;
        private int userRole;
        private int permission;

        public String getGuid() {
            return guid;
        }

        public int getPrivilege() {
            return privilege;
        }

        public int getUserRole() {
            return userRole;
        }

        public int getPermission() {
            return permission;
        }
    }
}
