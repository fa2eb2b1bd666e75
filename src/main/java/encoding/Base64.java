package encoding;

/**
 * Base64 on top of android.util.Base64: encoding without line breaks unless flags are given, and
 * decoding of a byte range.
 */
public final class Base64 {

    private Base64() {
    }

    /** Base64 text of {@code input}, without line breaks. */
    public static String encodeToString(byte[] input) {
        return android.util.Base64.encodeToString(input, android.util.Base64.NO_WRAP);
    }

    public static String encodeToStringWithFlags(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    /** Decodes {@code len} bytes of Base64 text from {@code offset}. */
    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        return android.util.Base64.decode(input, offset, len, flags);
    }

    public static byte[] decodeBytes(byte[] input, int offset, int len, int flags) {
        return android.util.Base64.decode(input, offset, len, flags);
    }
}
