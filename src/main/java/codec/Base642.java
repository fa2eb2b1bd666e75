package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base64 (without line breaks) and MD5 helpers for hashes and push payloads.
 */
public final class Base642 {

    private Base642() {
    }

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] data) {
        return encode(data);
    }

    public static byte[] decode(String data, int flags) {
        return Base64.decode(data, flags);
    }

    /** MD5 of the UTF-8 bytes of value; null for null. */
    public static byte[] md5(String value) {
        if (value == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
