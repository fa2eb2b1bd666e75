package commtest;

import com.evernote.Evernote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads the HTML of an in-app message test page (test_comm_*.html) from the app's assets, for
 * test-automation builds that must not fetch messages from the network.
 */
public final class TestHtmlLoader {

    private TestHtmlLoader() {
    }

    public static String loadHtml(String uri) throws IOException {
        try (InputStream in = Evernote.getAppContext().getAssets().open(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
