package lookup;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The direct-download lookup file of an app: fetched from its URL when constructed (so construct it
 * off the main thread). It names the current download URL, either as JSON ("downloadUrl" or "url")
 * or as the first non-empty line of plain text.
 */
public class LookupFile {

    private final String downloadUrl;

    public LookupFile(String lookupUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(lookupUrl).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("lookup file request failed with HTTP " + code);
            }
            downloadUrl = parse(read(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String parse(String text) {
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                return json.optString("downloadUrl", json.optString("url", ""));
            } catch (Exception e) {
                return "";
            }
        }
        for (String line : trimmed.split("\\r?\\n")) {
            if (!line.trim().isEmpty()) {
                return line.trim();
            }
        }
        return "";
    }
}
