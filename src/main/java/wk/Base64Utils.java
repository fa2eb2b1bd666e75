/*
 * Reads a whole file into memory and returns its bytes as a single Base64 string with no line
 * breaks.
 */
package wk;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Base64 of whole files, as the OCR upload sends them (no line breaks). */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encodeFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of stream, and n counts the bytes actually filled, so
            // write copies just those and not stale buffer contents.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the result on one line.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
