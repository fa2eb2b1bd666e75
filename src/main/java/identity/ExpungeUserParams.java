package identity;

import java.io.Serializable;

/**
 * What the account-expunging screens pass on: the identity to expunge (its content) and the name
 * of its type.
 */
public class ExpungeUserParams implements Serializable {
    private String identity;
    private String identityType;
    private TemplateGalleryState otpParam;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    /** The one-time-password request that goes with the identity (may be null). */
    public TemplateGalleryState getOtpParam() {
        return otpParam;
    }

    public void setOtpParam(TemplateGalleryState otpParam) {
        this.otpParam = otpParam;
    }
}
