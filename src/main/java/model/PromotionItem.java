/*
 * Plain holder for one promotion's display data: background colour, banner image addresses in two
 * sizes, a link, an end date kept as text, an event label and an integer id, plus dark-theme
 * variants of the banners and colour. It has only getters and setters, with no validation, parsing
 * or defaults beyond Java's null and zero.
 */
package model;

/** A promotion shown in the promotion list, as configured remotely (banner images, colour, link, end date). */
public class PromotionItem {

    private String backGroundColor;
    /**
     * Kept as an unparsed string; nothing in this class checks its format or compares it with the
     * current time.
     */
    private String dueDate;
    private String pageBannerUrl;
    /**
     * The X2 field holds a second banner address kept beside the base one; this class does not
     * choose between them.
     */
    private String pageBannerX2Url;
    private String url;
    private String eventLabel;
    /** The promotion's id; PromotionManager remembers clicked ids so a card is shown once. */
    private int pid;
    /** The dark-theme variants of the banner images and background colour. */
    private String darkModePageBannerUrl;
    /**
     * Same two-size pairing as the light-theme banners.
     */
    private String darkModePageBannerX2Url;
    /**
     * The lower-case b in this name is not the same spelling as backGroundColor; its accessors
     * keep the exact spelling, getDarkModebackGroundColor and setDarkModebackGroundColor.
     */
    private String darkModebackGroundColor;

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getPageBannerUrl() {
        return pageBannerUrl;
    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    public String getPageBannerX2Url() {
        return pageBannerX2Url;
    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public int getPid() {
        return pid;
    }

    /**
     * pid defaults to 0 until set, and nothing here tells an id of 0 apart from one never
     * assigned.
     */
    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getDarkModePageBannerUrl() {
        return darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl) {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    public String getDarkModePageBannerX2Url() {
        return darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url) {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    public String getDarkModebackGroundColor() {
        return darkModebackGroundColor;
    }

    public void setDarkModebackGroundColor(String darkModebackGroundColor) {
        this.darkModebackGroundColor = darkModebackGroundColor;
    }
}
