// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): the client's settings.
package com.google.firebase.remoteconfig;

/**
 * Holds a single developer-mode flag, set through the builder and read back unchanged.
 */
public class FirebaseRemoteConfigSettings {

    private final boolean mDeveloperModeEnabled;

    FirebaseRemoteConfigSettings(Builder builder) {
        mDeveloperModeEnabled = builder.mDeveloperModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return mDeveloperModeEnabled;
    }

    public static class Builder {
        private boolean mDeveloperModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            mDeveloperModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
