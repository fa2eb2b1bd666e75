package ioutil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers: quiet closing, bounded copying and (recursive) deletion.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /** Closes c, ignoring null and any IOException or RuntimeException from close. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * Copies from in to out through buf until the end of in, or until limit bytes when limit is
     * not negative. Returns the number of bytes copied. Neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out, long limit, byte[] buf) throws IOException {
        long total = 0;
        while (limit < 0 || total < limit) {
            int want = buf.length;
            if (limit >= 0 && limit - total < want) {
                want = (int) (limit - total);
            }
            int n = in.read(buf, 0, want);
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Deletes file; a directory is deleted with its contents when recursive is true. Returns true
     * when nothing is left at that path.
     */
    public static boolean delete(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, true);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
