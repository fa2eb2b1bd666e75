package com.obnevio.profile.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The people a note is currently shared with.
 */
public class FetchValidSharedPrivilegeList extends ProfileBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The memberships of the note.
     */
    public static class DataBean {
        private List<MembershipsBean> memberships = new ArrayList<>();

        public List<MembershipsBean> getMemberships() {
            return memberships;
        }

        /**
         * One person the note is shared with, their privilege (2 may edit) and who shared it.
         */
        public static class MembershipsBean {
            private int recipientUserId;
            private Integer privilege;
            private String sharerUserId;
            /** The member's name as the sharing service shows it. */
            private String displayName;

            public int getRecipientUserId() {
                return recipientUserId;
            }

            public Integer getPrivilege() {
                return privilege;
            }

            public String getSharerUserId() {
                return sharerUserId;
            }

            public String getDisplayName() {
                return displayName;
            }
        }
    }
}
