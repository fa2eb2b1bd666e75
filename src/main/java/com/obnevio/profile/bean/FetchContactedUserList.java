/*
 * The reply to fetching the user's contacts. The status fields come from ProfileBaseBean, and data
 * nests one page of contacts with the total count. The nested ContactUserListBean is also the
 * element type of FetchUsersInfoById's user list.
 */
package com.obnevio.profile.bean;

import java.util.List;

/**
 * The people the user has shared with before.
 */
public class FetchContactedUserList extends ProfileBaseBean {
    /**
     * Null when the reply carries no data, so callers check it before reading contacts.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * One page of contacts and how many there are in all.
     */
    public static class DataBean {
        private List<ContactUserListBean> contactedUsers;
        /**
         * The count of all contacts, not of this page, so it can be larger than the size of
         * contactedUsers.
         */
        private int totalCount;

        public List<ContactUserListBean> getContactedUsers() {
            return contactedUsers;
        }

        public void setContactedUsers(List<ContactUserListBean> contactedUsers) {
            this.contactedUsers = contactedUsers;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        /**
         * A contact: user id, e-mail or phone, nickname and avatar.
         */
        public static class ContactUserListBean {
            /**
             * The user id is a string here, while FetchValidSharedPrivilegeList keeps recipient
             * ids as ints.
             */
            private String userId;
            private String email;
            private String phone;
            private String nickName;
            private String iconUrl;

            public String getUserId() {
                return userId;
            }

            public String getEmail() {
                return email;
            }

            public String getPhone() {
                return phone;
            }

            public String getNickName() {
                return nickName;
            }

            public String getIconUrl() {
                return iconUrl;
            }
        }
    }
}
