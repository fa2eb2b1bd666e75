/*
 * Wraps any non-null object as a cache Key: memory equality and hashing delegate to the wrapped
 * object, while the disk key comes from its toString text.
 */
package cachekey;

import util.ApiHelpers;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(@NonNull Object object) {
        this.object = Objects.requireNonNull(object, "Argument must not be null");
    }

    public boolean equals(Object other) {
        if ((other instanceof ObjectKey)) {
            ObjectKey otherKey = (ObjectKey) other;
            return this.object.equals(otherKey.object);
        } else
            return false;
    }

    public int hashCode() {
        return this.object.hashCode();
    }

    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        // CHARSET is the constant inherited from Key. Objects whose toString text matches feed
        // identical bytes to the digest even when equals says they differ, for example a String
        // and an Integer that both print 42.
        byte[] bytes = this.object.toString().getBytes(CHARSET);
        digest.update(bytes);
    }

    public String toString() {
        return ApiHelpers.newBuilder("ObjectKey{object=").append(this.object).append('}').toString();
    }
}
