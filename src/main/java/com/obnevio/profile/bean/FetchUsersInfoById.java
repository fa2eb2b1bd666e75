package com.obnevio.profile.bean;

import java.util.List;

/**
 * The profiles of users asked for by id.
 */
public class FetchUsersInfoById extends ProfileBaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The users found.
     */
    public static class DataBean {
        private List<FetchContactedUserList.DataBean.ContactUserListBean> contactedUsers;

        public List<FetchContactedUserList.DataBean.ContactUserListBean> getContactedUsers() {
            return contactedUsers;
        }
    }
}
