package com.obnevio.profile.bean;

/**
 * The public link of a note and what sharing it shows: title, summary, owner, content class (may include the mini-program class), mini-program id and path.
 */
public class GetPublicLink extends ProfileBaseBean {
    private String publicLink;
    private String title;
    private String content;
    private String owner;
    private String contentClass;
    private String ma;
    private String wechatMiniLink;

    public String getPublicLink() {
        return publicLink;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOwner() {
        return owner;
    }

    public String getContentClass() {
        return contentClass;
    }

    public String getMa() {
        return ma;
    }

    public String getWechatMiniLink() {
        return wechatMiniLink;
    }
}
