/*
 * Lazily created singleton that holds an auth token, an auth secret and an enabled flag. The flag
 * is static, so setEnabled changes it for every instance, while the token and secret belong to the
 * instance that getInstance returns.
 */
package com.evernote.client;

import logging.Logger2;

public class AuthPreferences {

    private final static Logger2 LOGGER = new Logger2(AuthPreferences.class.getSimpleName(), null);

    protected static AuthPreferences INSTANCE = null;
    protected static boolean enabled = false;
    protected String authToken;
    protected String authSecret;

    public static AuthPreferences getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AuthPreferences();
        }

        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setAuthToken(String token) {
        this.authToken = token;
    }

    public void setAuthSecret(String secret) {
        this.authSecret = secret;
    }

}
