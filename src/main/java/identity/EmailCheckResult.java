package identity;

import java.io.Serializable;

/**
 * The service's answer to "who is this sign-in name": how it can log in, and the identities
 * found for it (null when none were found).
 */
public class EmailCheckResult implements Serializable {
    private LoginStatus loginStatus;
    private IdentityInfo identityInfo;

    public EmailCheckResult() {
    }

    public EmailCheckResult(LoginStatus loginStatus, IdentityInfo identityInfo) {
        this.loginStatus = loginStatus;
        this.identityInfo = identityInfo;
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    public boolean isSetLoginStatus() {
        return loginStatus != null;
    }

    public IdentityInfo getIdentityInfo() {
        return identityInfo;
    }

    public void setIdentityInfo(IdentityInfo identityInfo) {
        this.identityInfo = identityInfo;
    }

    public boolean isSetIdentityInfo() {
        return identityInfo != null;
    }

    @Override
    public String toString() {
        return "EmailCheckResult(loginStatus:" + loginStatus + ", identityInfo:" + identityInfo + ")";
    }
}
