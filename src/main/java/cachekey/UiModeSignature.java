/*
 * Combines the app version signature with the current night mode bits into one Key, so a theme
 * change gives a different cache entry. create is the only way to build one, and equals, hashCode
 * and the disk digest all use both parts.
 */
package cachekey;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class UiModeSignature implements Key {
    private final Key baseKey;
    private final int uiMode;

    private UiModeSignature(int uiMode, Key baseKey) {
        this.uiMode = uiMode;
        this.baseKey = baseKey;
    }

    @NonNull
    public static Key create(@NonNull Context context) {
        Key versionKey = AppVersionSignatures.getVersionSignature(context);
        // keep only the night mode bits
        int mode = 0x30 & context.getResources().getConfiguration().uiMode;
        return new UiModeSignature(mode, versionKey);
    }

    public boolean equals(Object other) {
        if ((other instanceof UiModeSignature)) {
            UiModeSignature otherKey = (UiModeSignature) other;
            return (this.uiMode == otherKey.uiMode) && (this.baseKey.equals(otherKey.baseKey));
        } else
            return false;
    }

    public int hashCode() {
        return Util.hashCode(this.baseKey, this.uiMode);
    }

    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        // The base key goes into the digest first, then the mode as four bytes. ByteBuffer is
        // big-endian by default, so a mode of 0x20 adds 00 00 00 20; keep this order or existing
        // disk keys change.
        this.baseKey.updateDiskCacheKey(digest);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        byte[] bytes = buffer.putInt(this.uiMode).array();
        digest.update(bytes);
    }
}
