/*
 * Plain data holder of a profile's settings: ten text values and eight on-off flags, each read and
 * written through its own getter and setter with no checks or conversion. Nothing is derived
 * between fields, so setting one never changes another, and the class keeps no state beyond these
 * fields.
 */
package bootstrap;

/**
 * Service settings of a bootstrap profile: host names, web addresses and the features the service
 * turns on for it.
 */
public class ProfileSettings {

    /**
     * Host name for service calls of this profile; it is null until set, since no constructor or
     * initializer gives it a value.
     */
    private String serviceHost;
    private String marketingUrl;
    private String supportUrl;
    private String accountEmailDomain;
    private String cardscanUrl;
    private String webUiUrl;
    /**
     * Message texts are stored as given; an unset one reads back as null, so code that shows them
     * must handle null.
     */
    private String ENLoginViewMsg;
    private String YXLoginENEntranceMsg;
    private String YXLoginViewMsg;
    private String YXRegisterViewMsg;
    /**
     * Every flag reads false until its setter is called, so an object left unfilled reports each
     * of them as off.
     */
    private boolean isShowENLogin;
    private boolean isShowENRegister;
    private boolean enableFacebookSharing;
    private boolean enableGiftSubscriptions;
    private boolean enableSharedNotebooks;
    private boolean enableSingleNoteSharing;
    private boolean enableSponsoredAccounts;
    private boolean enableTwitterSharing;

    public String getServiceHost() {
        return serviceHost;
    }

    public void setServiceHost(String value) {
        this.serviceHost = value;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }

    public void setMarketingUrl(String value) {
        this.marketingUrl = value;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String value) {
        this.supportUrl = value;
    }

    public String getAccountEmailDomain() {
        return accountEmailDomain;
    }

    public void setAccountEmailDomain(String value) {
        this.accountEmailDomain = value;
    }

    public String getCardscanUrl() {
        return cardscanUrl;
    }

    public void setCardscanUrl(String value) {
        this.cardscanUrl = value;
    }

    public String getWebUiUrl() {
        return webUiUrl;
    }

    public void setWebUiUrl(String value) {
        this.webUiUrl = value;
    }

    /**
     * Getter names keep the field's leading capitals, giving getENLoginViewMsg rather than a
     * lowercase-led name.
     */
    public String getENLoginViewMsg() {
        return ENLoginViewMsg;
    }

    public void setENLoginViewMsg(String value) {
        this.ENLoginViewMsg = value;
    }

    public String getYXLoginENEntranceMsg() {
        return YXLoginENEntranceMsg;
    }

    public void setYXLoginENEntranceMsg(String value) {
        this.YXLoginENEntranceMsg = value;
    }

    public String getYXRegisterViewMsg() {
        return YXRegisterViewMsg;
    }

    public void setYXRegisterViewMsg(String value) {
        this.YXRegisterViewMsg = value;
    }

    public String getYXLoginViewMsg() {
        return YXLoginViewMsg;
    }

    public void setYXLoginViewMsg(String value) {
        this.YXLoginViewMsg = value;
    }

    /**
     * Named is plus the field name, which already starts with is, hence isIsShowENLogin; renaming
     * the field or the getter changes the accessor name that callers use.
     */
    public boolean isIsShowENLogin() {
        return isShowENLogin;
    }

    public void setIsShowENLogin(boolean value) {
        this.isShowENLogin = value;
    }

    public boolean isIsShowENRegister() {
        return isShowENRegister;
    }

    public void setIsShowENRegister(boolean value) {
        this.isShowENRegister = value;
    }

    /**
     * Each feature flag's getter is the field name with an is prefix, so enableFacebookSharing is
     * read through isEnableFacebookSharing.
     */
    public boolean isEnableFacebookSharing() {
        return enableFacebookSharing;
    }

    public void setEnableFacebookSharing(boolean value) {
        this.enableFacebookSharing = value;
    }

    public boolean isEnableGiftSubscriptions() {
        return enableGiftSubscriptions;
    }

    public void setEnableGiftSubscriptions(boolean value) {
        this.enableGiftSubscriptions = value;
    }

    public boolean isEnableSharedNotebooks() {
        return enableSharedNotebooks;
    }

    public void setEnableSharedNotebooks(boolean value) {
        this.enableSharedNotebooks = value;
    }

    public boolean isEnableSingleNoteSharing() {
        return enableSingleNoteSharing;
    }

    public void setEnableSingleNoteSharing(boolean value) {
        this.enableSingleNoteSharing = value;
    }

    public boolean isEnableSponsoredAccounts() {
        return enableSponsoredAccounts;
    }

    public void setEnableSponsoredAccounts(boolean value) {
        this.enableSponsoredAccounts = value;
    }

    public boolean isEnableTwitterSharing() {
        return enableTwitterSharing;
    }

    /**
     * As with every other setter here, the value is stored directly and no other flag is touched.
     */
    public void setEnableTwitterSharing(boolean value) {
        this.enableTwitterSharing = value;
    }
}
