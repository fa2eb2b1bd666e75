/*
 * Holds one page of members with its offset and total, and converts server members into local
 * VelviTraMember records. Member's fields are private, but the static conversion reads them
 * directly because it sits in the enclosing class.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import app.share3.VelviTraMember;

/**
 * One page of a space's members.
 */
@Keep
public class MemberListBean extends CommonResponseBean {
    private int offset;
    private int total;
    /**
     * Starts as an empty list, so a bean built in code converts to an empty result; setMembers can
     * still replace it with null.
     */
    private ArrayList<Member> members = new ArrayList<>();

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    /** The local records of the given members, in the same order. */
    public static List<VelviTraMember> toCoSpacceMember(List<Member> members) {
        // A new list is built on each call, so the caller owns the result and the input list is
        // left unchanged.
        List<VelviTraMember> list = new ArrayList<>();
        for (Member m : members) {
            // Only a null isTombstone is replaced, with false; every other field, including boxed
            // role, joinTime and isActive, is passed on as it is, null included. Example: a member
            // with isTombstone null and isActive null gives a record with tombstone false and
            // active null.
            list.add(new VelviTraMember(m.userId, m.spaceId, m.avatarUrl, m.userName, m.role, m.joinTime,
                    m.isActive, m.isTombstone != null ? m.isTombstone : Boolean.FALSE));
        }
        return list;
    }

    /** A member of a space and its role there. */
    @Keep
    public static class Member {
        private String userId;
        private String spaceId;
        private String avatarUrl;
        private String userName;
        /**
         * Boxed types let a missing value stay null instead of defaulting to 0 or false.
         */
        private Integer role;
        private Long joinTime;
        private Boolean isActive;
        private Boolean isTombstone;

        public String getUserId() {
            return userId;
        }

        public String getSpaceId() {
            return spaceId;
        }

        public String getUserName() {
            return userName;
        }

        public Integer getRole() {
            return role;
        }
    }
}
