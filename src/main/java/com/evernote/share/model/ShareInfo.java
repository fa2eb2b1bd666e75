/*
 * Holds the content of one share, such as link, title, summary, images and mini-program fields, as
 * a Serializable bean mapped by Gson, with side settings kept in a private Extra object. Callers
 * read and write the public fields directly. Extra's values are reached only through paired
 * setters and is or get methods, so a caller sets a mode such as message type or source screen and
 * later tests it with the matching method. Message type and source each live in a single int, so
 * the last setter called wins. clone builds a new ShareInfo and a new Extra field by field.
 */
package com.evernote.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShareInfo implements Serializable 
{
    /**
     * When reading JSON, Gson fills targetUrl from "targetUrl", "url" or "sharedUrl", but it
     * writes only "targetUrl".
     */
    @SerializedName(value = "targetUrl", alternate = {"url", "sharedUrl"})
    public String targetUrl;
    /**
     * The same alternates rule applies here: "description" or "content" also fill summary.
     */
    @SerializedName(value = "summary", alternate = {"description", "content"})
    public String summary;
    @SerializedName("title")
    public String title;
    @SerializedName("senderName")
    public String senderName;
    /**
     * The JSON key differs from the field name: "iconUrl" is read into and written from
     * promotionShareIcon.
     */
    @SerializedName("iconUrl")
    public String promotionShareIcon;
    public String icon;
    public String image;
    public Uri uri;
    public boolean isActivityShare;
    public int wxMiniAppType;
    public String wxMiniAppId;
    public String wxMiniAppPath;
    public String wxMiniAppImage;
    public String wxMiniAppIcon;
    public String weiboDescription;
    public String imageLocalPath;
    @SerializedName("thumbData")
    public byte[] thumbData;

    /**
     * Extra is created when the object is built, so the Extra accessors below never see null for
     * instances made by these constructors.
     */
    private Extra mExtra = new Extra();

    public ShareInfo() {
    }

    /**
     * Fields not passed here stay null, 0 or false, and Extra keeps its defaults of common message
     * type and unknown source.
     */
    public ShareInfo(String title, String summary, String targetUrl) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
    }

    public ShareInfo(String title, String summary, String targetUrl, String icon, String senderName) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.icon = icon;
        this.senderName = senderName;
    }

    public void enableDisplayMiniAppOnWxMsg(){
        mExtra.displayMiniAppOnWxMsg = true;
    }

    public void disableDisplayMiniAppOnWxMsg(){
        mExtra.displayMiniAppOnWxMsg = false;
    }

    public boolean isDisplayMiniAppOnWxMsg(){
        return mExtra.displayMiniAppOnWxMsg;
    }

    public boolean isClipper(){
        return mExtra.isClipper;
    }

    public void setIsClipper(boolean isClipper){
        mExtra.isClipper = isClipper;
    }

    /**
     * The bitmap is kept in a transient field of Extra, so Java serialization drops it, and so
     * does Gson, which skips transient fields by default. After a round trip getBmp returns null.
     */
    public void setBmp(Bitmap bitmap){
        mExtra.bitmap = bitmap;
    }

    public Bitmap getBmp() {
        return mExtra.bitmap;
    }

    public byte[] getWxQrCode(){
        return mExtra.wxQrCode;
    }

    public void setWxQrCode(byte[] qrCode){
        mExtra.wxQrCode = qrCode;
    }

    /**
     * The three message types exclude each other: calling setMsgTypeToImg after setMsgTypeToCommon
     * leaves msgType at 1, so isMsgTypeImg is true and isMsgTypeCommon is false.
     */
    public void setMsgTypeToCommon(){
        mExtra.msgType = Extra.MSG_TYPE_COMMON;
    }

    public void setMsgTypeToImg(){
        mExtra.msgType = Extra.MSG_TYPE_IMG;
    }

    public void setMsgTypeToFile(){
        mExtra.msgType = Extra.MSG_TYPE_FILE;
    }

    public boolean isMsgTypeCommon(){
        return mExtra.msgType == Extra.MSG_TYPE_COMMON;
    }

    public boolean isMsgTypeImg(){
        return mExtra.msgType == Extra.MSG_TYPE_IMG;
    }

    public boolean isMsgTypeFile(){
        return mExtra.msgType == Extra.MSG_TYPE_FILE;
    }

    public void setPublishTime(long time){
        mExtra.publishTime = time;
    }

    public long getPublishTime(){
        return mExtra.publishTime;
    }

    /**
     * Every setFrom method writes the same fromParam field; for example, setFromShareImg stores 2
     * and replaces whatever source was set before.
     */
    public void setFromUserHomePage(){
        mExtra.fromParam = Extra.FROM_PARAM_USER_HOME_PAGE;
    }

    public boolean isFromUserHomePage(){
        return mExtra.fromParam == Extra.FROM_PARAM_USER_HOME_PAGE;
    }

    public void setFromPublicNoteDetail(){
        mExtra.fromParam = Extra.FROM_PARAM_PUBLIC_NOTE_DETAIL;
    }

    public boolean isFromPublicNoteDetail(){
        return mExtra.fromParam == Extra.FROM_PARAM_PUBLIC_NOTE_DETAIL;
    }

    public void setFromShareImg(){
        mExtra.fromParam = Extra.FROM_PARAM_SHARE_IMG;
    }

    public boolean isFromShareImg(){
        return mExtra.fromParam == Extra.FROM_PARAM_SHARE_IMG;
    }

    public void setFromEverHubNoteDetail(){
        mExtra.fromParam = Extra.FROM_PARAM_EVERHUB_NOTE_DETAIL;
    }

    public boolean isFromEverHubNoteDetail(){
        return mExtra.fromParam == Extra.FROM_PARAM_EVERHUB_NOTE_DETAIL;
    }

    public void setFromCategoryAggregation(){
        mExtra.fromParam = Extra.FROM_PARAM_CATEGORY_AGGREGATION;
    }

    public void setFromTopicList(){
        mExtra.fromParam = Extra.FROM_PARAM_TOPIC_LIST;
    }

    public void setFromTagTopicList(){
        mExtra.fromParam = Extra.FROM_PARAM_TAG_TOPIC_LIST;
    }

    public void setFromFollowListNoFans(){
        mExtra.fromParam = Extra.FROM_PARAM_FOLLOW_LIST_NO_FANS;
    }

    public boolean isFromTagTopicList(){
        return mExtra.fromParam == Extra.FROM_PARAM_TAG_TOPIC_LIST;
    }

    public boolean isFromTopicList(){
        return mExtra.fromParam == Extra.FROM_PARAM_TOPIC_LIST;
    }

    public boolean isFromFollowListNoFans(){
        return mExtra.fromParam == Extra.FROM_PARAM_FOLLOW_LIST_NO_FANS;
    }

    /**
     * This is true only while no setFrom method has been called, since fromParam starts at 0.
     */
    public boolean isFromTypeUnkown(){
        return mExtra.fromParam == Extra.FROM_PARAM_UNKNOWN;
    }

    /**
     * The argument order differs from the field order: img goes to articleImg, author to
     * articleAuthor, and authorUrl to articleAuthorAvatar.
     */
    public void setArticleInfo(String img,String author,String authorUrl){
        mExtra.articleAuthor = author;
        mExtra.articleImg = img;
        mExtra.articleAuthorAvatar = authorUrl;
    }

    public String getArticleAuthor(){
        return mExtra.articleAuthor;
    }

    public String getArticleImg(){
        return mExtra.articleImg;
    }

    public String getArticleAuthorAvatar(){
        return mExtra.articleAuthorAvatar;
    }

    /**
     * The value is stored as given, with no range check, and defaults to 0.
     */
    public void setShareType(int shareType){
        mExtra.shareType = shareType;
    }

    public int getShareType(){
        return mExtra.shareType;
    }

    /**
     * The copy is built by hand instead of through Object.clone, so no Cloneable check applies.
     * Any new field must be added here or the copy will not carry it.
     */
    @Override
    @NonNull
    public ShareInfo clone() {
        ShareInfo info = new ShareInfo();
        info.title = title;
        info.summary = summary;
        info.targetUrl = targetUrl;
        // Arrays are copied by reference, so the clone and the original share thumbData and,
        // below, wxQrCode; changing a byte in one shows in the other.
        info.thumbData = thumbData;
        info.senderName = senderName;
        info.image = image;
        info.icon = icon;
        info.wxMiniAppId = wxMiniAppId;
        info.wxMiniAppImage = wxMiniAppImage;
        info.wxMiniAppIcon = wxMiniAppIcon;
        info.promotionShareIcon = promotionShareIcon;
        info.weiboDescription = weiboDescription;
        info.wxMiniAppType = wxMiniAppType;
        info.wxMiniAppPath = wxMiniAppPath;
        info.uri = uri;
        info.isActivityShare = isActivityShare;
        info.imageLocalPath = imageLocalPath;

        // A fresh Extra means that mode setters called on the clone leave the original's settings
        // unchanged.
        Extra extra = new Extra();
        extra.isClipper = mExtra.isClipper;
        extra.displayMiniAppOnWxMsg = mExtra.displayMiniAppOnWxMsg;
        // The clone shares the same Bitmap object rather than a copy of it.
        extra.bitmap = mExtra.bitmap;
        extra.wxQrCode = mExtra.wxQrCode;
        extra.publishTime = mExtra.publishTime;
        extra.fromParam = mExtra.fromParam;
        extra.articleAuthor = mExtra.articleAuthor;
        extra.articleImg = mExtra.articleImg;
        extra.articleAuthorAvatar = mExtra.articleAuthorAvatar;
        extra.shareType = mExtra.shareType;
        extra.msgType = mExtra.msgType;
        info.mExtra = extra;
        return info;
    }

    /**
     * Extra is a non-static inner class, so each instance holds a reference to its enclosing
     * ShareInfo, and Java serialization writes that link along with the object.
     */
    @Keep
    private class Extra implements Serializable{

        /**
         * These codes are compared only through ShareInfo's is methods; 0 is the default.
         */
        public static final int MSG_TYPE_COMMON = 0;
        public static final int MSG_TYPE_IMG = 1;
        public static final int MSG_TYPE_FILE = 2;

        /**
         * These are the fromParam codes; 0 means no source has been set.
         */
        public static final int FROM_PARAM_UNKNOWN = 0;
        public static final int FROM_PARAM_USER_HOME_PAGE = 1;
        public static final int FROM_PARAM_SHARE_IMG = 2;
        public static final int FROM_PARAM_PUBLIC_NOTE_DETAIL = 3;
        public static final int FROM_PARAM_EVERHUB_NOTE_DETAIL = 4;
        public static final int FROM_PARAM_CATEGORY_AGGREGATION = 5;
        public static final int FROM_PARAM_TOPIC_LIST = 6;
        public static final int FROM_PARAM_TAG_TOPIC_LIST = 7;
        public static final int FROM_PARAM_FOLLOW_LIST_NO_FANS = 8;


        public boolean isClipper;
        public boolean displayMiniAppOnWxMsg;
        public transient Bitmap bitmap;
        public byte[] wxQrCode;
        public int msgType = MSG_TYPE_COMMON;
        public long publishTime;
        public int fromParam = FROM_PARAM_UNKNOWN;
        private String articleAuthor;
        private String articleImg;
        private String articleAuthorAvatar;
        private int shareType;
    }

}
