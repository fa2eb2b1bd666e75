/*
 * Immutable set of sign-in flags handed to the sign-in API. The constructor is package-private, so
 * instances are built only within signin2. DEFAULT_OPTIONS has every flag false.
 */
package signin2;

import androidx.annotation.Nullable;

public final class SignInOptions implements com.google.android.gms.common.api.a_2.d_2.c_2,
        com.google.android.gms.common.api.a_2.d_2 {
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, false, null, null, null);
    private final boolean serverAuthRequested;
    private final boolean idTokenRequested;
    private final String accountName;
    private final boolean forceCodeForRefreshToken;
    private final boolean hostedDomainRestricted;

    @Nullable
    private final Long tokenExpiration;

    @Nullable
    private final String hostedDomain;

    @Nullable
    private final Long issuedAt;

    /**
     * serverAuthRequested and idTokenRequested are stored as given, forceAccountSelection becomes
     * forceCodeForRefreshToken, and getIdNow becomes hostedDomainRestricted. accountName,
     * hostedDomain, tokenExpiration and issuedAt are set to null whatever is passed, so their
     * getters always return null.
     */
    SignInOptions(boolean serverAuthRequested, boolean idTokenRequested, String accountName, boolean forceAccountSelection, String hostedDomain, boolean getIdNow, Long tokenExpiration, Long issuedAt, SignInConstants constants) {
        this.serverAuthRequested = serverAuthRequested;
        this.idTokenRequested = idTokenRequested;
        this.accountName = null;
        this.forceCodeForRefreshToken = forceAccountSelection;
        this.hostedDomainRestricted = getIdNow;
        this.hostedDomain = null;
        this.tokenExpiration = null;
        this.issuedAt = null;
    }

    @Nullable
    public final Long getTokenExpiration() {
        return this.tokenExpiration;
    }

    @Nullable
    public final String getHostedDomain() {
        return this.hostedDomain;
    }

    @Nullable
    public final Long getIssuedAt() {
        return this.issuedAt;
    }

    public final String getAccountName() {
        return accountName;
    }

    public final boolean isForceCodeForRefreshToken() {
        return forceCodeForRefreshToken;
    }

    public final boolean isIdTokenRequested() {
        return idTokenRequested;
    }

    public final boolean isServerAuthRequested() {
        return serverAuthRequested;
    }

    public final boolean isHostedDomainRestricted() {
        return hostedDomainRestricted;
    }
}
