package compress;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Collects the content of a log file for an error report. */
public final class BitmapCompressor {

    private BitmapCompressor() {
    }

    /** The text of {@code fileName} in {@code dir}; "" when it cannot be read. */
    public static String buildErrorInfo(String dir, String fileName) {
        try {
            return new String(Files.readAllBytes(new File(dir, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
