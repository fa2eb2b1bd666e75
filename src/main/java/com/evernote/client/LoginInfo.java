/*
 * Holds the details of one sign-in in final fields set once by the constructor. Password,
 * two-factor code, device description and login mode may be null. Only user name and host take
 * part in equals and hashCode, so two values that differ only in password or mode count as the
 * same key.
 */
package com.evernote.client;

import androidx.annotation.Nullable;

/**
 * The credentials an account signed in with, as far as session bookkeeping needs them. Two login
 * infos are equal when user name and service host match (case-insensitively for the user name),
 * so a value rebuilt from saved user name and host finds the live session's entry.
 */
public class LoginInfo {

    private final boolean twoFactor;
    private final String loginUsername;
    @Nullable private final String loginPassword;
    private final String loginHost;
    @Nullable private final String twoFactorCode;
    @Nullable private final String deviceDescription;
    /**
     * Boxed so that "no mode given" stays null; getLoginMode reports that case as 0.
     */
    @Nullable private final Integer loginMode;

    public LoginInfo(boolean twoFactor, String loginUsername, @Nullable String loginPassword, String loginHost,
                     @Nullable String twoFactorCode, @Nullable String deviceDescription, @Nullable Integer loginMode) {
        this.twoFactor = twoFactor;
        this.loginUsername = loginUsername;
        this.loginPassword = loginPassword;
        this.loginHost = loginHost;
        this.twoFactorCode = twoFactorCode;
        this.deviceDescription = deviceDescription;
        this.loginMode = loginMode;
    }

    public boolean isTwoFactor() {
        return twoFactor;
    }

    public String getLoginUsername() {
        return loginUsername;
    }

    @Nullable
    public String getLoginPassword() {
        return loginPassword;
    }

    public String getLoginHost() {
        return loginHost;
    }

    @Nullable
    public String getTwoFactorCode() {
        return twoFactorCode;
    }

    @Nullable
    public String getDeviceDescription() {
        return deviceDescription;
    }

    public int getLoginMode() {
        return loginMode == null ? 0 : loginMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginInfo)) {
            return false;
        }
        LoginInfo other = (LoginInfo) o;
        // A null user name matches only another null one; otherwise case is ignored, so "Ann"
        // equals "ANN".
        boolean sameUser = loginUsername == null ? other.loginUsername == null
                : loginUsername.equalsIgnoreCase(other.loginUsername);
        boolean sameHost = loginHost == null ? other.loginHost == null : loginHost.equals(other.loginHost);
        return sameUser && sameHost;
    }

    @Override
    public int hashCode() {
        // Lowercases with a fixed locale so the hash does not depend on the device language and
        // matches the case-insensitive equals: "Ann" and "ANN" both hash as "ann".
        int h = loginUsername == null ? 0 : loginUsername.toLowerCase(java.util.Locale.US).hashCode();
        return 31 * h + (loginHost == null ? 0 : loginHost.hashCode());
    }

    @Override
    public String toString() {
        // Prints only user name and host; the password and two-factor code are left out of the
        // text.
        return "LoginInfo{user=" + loginUsername + ", host=" + loginHost + "}";
    }
}
