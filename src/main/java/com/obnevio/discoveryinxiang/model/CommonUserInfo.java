/*
 * Holds the signed-in user's public discovery profile as plain public fields with no logic;
 * registerTime is a long.
 */
package com.obnevio.discoveryinxiang.model;

/** The signed-in user's public (discovery) profile. */
public class CommonUserInfo {
    public int userId;
    public String encryptedUserId;
    public String nickname;
    public String avatarUrl;
    public String backgroundImageUrl;
    public String introduction;
    public long registerTime;
}
