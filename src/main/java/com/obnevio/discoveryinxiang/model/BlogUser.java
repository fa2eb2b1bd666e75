package com.obnevio.discoveryinxiang.model;

/**
 * The owner of a public home page, as the discovery service answers it ("blogUser" of the home
 * page reply, and of each follow-list row). Filled from the service's JSON by Gson; the counters
 * the service may leave out are Integers (null = not sent).
 */
public class BlogUser {
    public int userId;
    public String encryptedUserId;
    public String nickname;
    public String introduction;
    public String avatarUrl;
    public String backgroundImageUrl;

    public Integer followingCounter;
    public Integer followedCounter;
    public Integer likedCounter;
    public int savedCounter;
    public int publishCounter;

    public int getUserId() {
        return userId;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public Integer getFollowingCounter() {
        return followingCounter;
    }

    /** The number of fans; 0 when the service sent none. */
    public Integer getFollowedCounter() {
        return followedCounter == null ? 0 : followedCounter;
    }

    public Integer getLikedCounter() {
        return likedCounter;
    }

    public int getSavedCounter() {
        return savedCounter;
    }

    public int getPublishCounter() {
        return publishCounter;
    }
}
