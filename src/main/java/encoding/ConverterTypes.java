package encoding;

/** Byte/hex conversion under the name some callers use. */
public final class ConverterTypes {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ConverterTypes() {
    }

    /** Lower-case hex text of [bytes] (two digits per byte); null for null. */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
