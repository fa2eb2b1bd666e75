package com.obnevio.discoveryinxiang.model;

/**
 * One public note as the discovery feeds and searches list it: the note, its author, its
 * category, its counters and its review state. Filled from the service's JSON by Gson.
 */
public class NoteFeedsItem {
    /** Review state of a note still waiting for approval. */
    public static final int AUDIT_STATUS_PENDING = 1;
    /** Note type of a web clip of a WeChat article. */
    public static final int NOTE_TYPE_WECHAT_CLIPPER = 1;

    public int quateLinId;
    public String noteGuid;
    public String title;
    public String description;
    public String snapshotUrl;

    public String userNickname;
    public String userAvatarUrl;
    public String encryptedUserId;

    public int discoveryCategoryId;
    public String discoveryCategory;
    public boolean isInDiscovery;
    public boolean isRepliable;

    public int savedCounter;
    public int likedCounter;

    public int auditStatus;
    public int noteType;
    public String clipperSourceUrl;

    public boolean isAuditPending() {
        return auditStatus == AUDIT_STATUS_PENDING;
    }

    public boolean isWechatClipperType() {
        return noteType == NOTE_TYPE_WECHAT_CLIPPER;
    }
}
