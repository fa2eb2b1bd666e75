/*
 * Provides a single shared Key that adds nothing to the disk cache digest; equals and hashCode
 * keep the Object defaults, which works because only one instance exists.
 */
package cachekey;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptySignature implements Key {
    private static final EmptySignature instance = new EmptySignature();

    private EmptySignature() {
    }

    @NonNull
    public static EmptySignature getInstance() {
        return instance;
    }

    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
    }

    public String toString() {
        return "EmptySignature";
    }
}
