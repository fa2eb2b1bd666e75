/*
 * Holds the id, nickname and avatar URL of a space's creating user behind getters only; each is
 * text and null when absent.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * The user who created a space.
 */
@Keep
public class CreateUserBean {
    private String userId;
    private String nickName;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
