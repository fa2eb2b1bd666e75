package encoding;

import android.util.Base64;

/**
 * Base64 helpers on top of android.util.Base64.
 */
public final class Base642 {

    private Base642() {
    }

    /** One-line Base64 text of data (no line breaks), e.g. for a data: URI. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    /** Base64 text of data with the default flags (line breaks every 76 characters). */
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        return Base64.decode(input, offset, len, flags);
    }

    /** The bytes that Base64 text stands for. */
    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }

    /** MD5 digest of the UTF-8 bytes of value; null for a null value. */
    public static byte[] md5(String value) {
        if (value == null) {
            return null;
        }
        try {
            return java.security.MessageDigest.getInstance("MD5")
                    .digest(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
