/*
 * Mutable holder for one invitee, filled field by field through setters.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * One person invited into a space, by user id, e-mail or phone, with the role offered.
 */
@Keep
public class InviteUserInfoBean {
    /**
     * requestUserId and role are primitive ints, so an unset one reads 0, not null; an invitee
     * given only by e-mail still carries user id 0.
     */
    private int requestUserId;
    /**
     * email and phone stay null when the invitee is identified another way.
     */
    private String email;
    private String phone;
    private int role;

    public int getRequestUserId() {
        return requestUserId;
    }

    public void setRequestUserId(int requestUserId) {
        this.requestUserId = requestUserId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
