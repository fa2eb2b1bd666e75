// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served from Maven Central): a
// remote-config client with no server behind it. Fetching succeeds with nothing new, so every key keeps its
// (empty) default and no experiment group is ever assigned remotely.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, String> mActivated = new ConcurrentHashMap<>();
    private final Map<String, String> mFetched = new ConcurrentHashMap<>();
    private volatile FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    FirebaseRemoteConfig() {
    }

    @NonNull
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public void setConfigSettings(@NonNull FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
    }

    @NonNull
    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(mSettings);
    }

    /** Asks the (absent) server for values; completes successfully without new values. */
    @NonNull
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Makes the fetched values the active ones. @return whether anything changed */
    public boolean activateFetched() {
        if (mFetched.isEmpty() || mFetched.equals(mActivated)) {
            return false;
        }
        mActivated.clear();
        mActivated.putAll(mFetched);
        return true;
    }

    /** @return the active value of the key, or "" */
    @NonNull
    public String getString(@NonNull String key) {
        String value = mActivated.get(key);
        return value != null ? value : "";
    }

    /** @return the active keys starting with the prefix (all keys for null or "") */
    @NonNull
    public Set<String> getKeysByPrefix(@Nullable String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : mActivated.keySet()) {
            if (prefix == null || key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return Collections.unmodifiableSet(keys);
    }
}
