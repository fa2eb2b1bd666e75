package com.evernote.android.edam;

import androidx.annotation.Nullable;

import com.evernote.client.ThriftClients;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import notestore.NoteStoreClient;
import promotion.PromotionClient;
import notestore.ThriftClient;
import userstore.BootstrapClient;

/**
 * Helpers around the service clients: builds and closes them (through {@link ThriftClients}) and converts the
 * MD5 hashes that identify note contents and resources between bytes and lower-case hex.
 */
public final class EdamClients {

    private EdamClients() {
    }

    // ---- clients ----

    public static NoteStoreClient createNoteStoreClient(String noteStoreUrl, @Nullable File cacheDir) {
        return ThriftClients.noteStore(noteStoreUrl, cacheDir);
    }

    public static void releaseNoteStoreClient(@Nullable NoteStoreClient client) {
        ThriftClients.close(client);
    }

    /** User store client of a service host (or of a full URL). */
    public static BootstrapClient createBootstrapClient(String host, @Nullable File cacheDir) {
        return ThriftClients.userStoreForHost(host, null, cacheDir);
    }

    /**
     * Promotion service client of the account's service (serviceUrl/promotion): the auth token goes
     * along as the "auth" cookie, the user agent as header when given. The label (the account's
     * x-label, which service cluster answers) is sent as "X-Label" when given.
     */
    public static PromotionClient newPromotionClient(String serviceUrl, @Nullable String authToken, @Nullable String xLabel,
                                                     @Nullable String userAgent, @Nullable File cookieDir) throws TTransportException {
        String base = serviceUrl.endsWith("/") ? serviceUrl.substring(0, serviceUrl.length() - 1) : serviceUrl;
        File dir = cookieDir != null ? cookieDir : com.evernote.Evernote.getAppContext().getCacheDir();
        EdamHttpTransport transport = new EdamHttpTransport(base + "/promotion", dir);
        transport.addHeaders(null, authToken);
        if (userAgent != null && !userAgent.isEmpty()) {
            transport.addHeader("User-Agent", userAgent);
        }
        if (xLabel != null && !xLabel.isEmpty()) {
            transport.addHeader("X-Label", xLabel);
        }
        return new PromotionClient(new TBinaryProtocol(transport));
    }

    public static void close(@Nullable ThriftClient client) {
        ThriftClients.close(client);
    }

    public static void closeClient(@Nullable ThriftClient client) {
        ThriftClients.close(client);
    }

    // ---- hashes and hex ----

    /** @return the MD5 digest of the bytes */
    public static byte[] hashBytes(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the MD5 digest of the string's UTF-8 bytes */
    public static byte[] hashString(String data) {
        return hashBytes(stringToBytes(data));
    }

    public static byte[] digest(String data) {
        return hashString(data);
    }

    /** @return the MD5 digest of the bytes as lower-case hex */
    public static String computeHash(byte[] data) {
        return bytesToHex(hashBytes(data));
    }

    public static String encode(byte[] data) {
        return computeHash(data);
    }

    public static byte[] stringToBytes(String data) {
        return data.getBytes(StandardCharsets.UTF_8);
    }

    /** @return the bytes as lower-case hex, or null for null */
    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, false);
    }

    /**
     * @param upperCase whether to write the digits a-f in upper case
     * @return the bytes as hex, or null for null
     */
    public static String bytesToHex(byte[] bytes, boolean upperCase) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return upperCase ? sb.toString().toUpperCase(Locale.US) : sb.toString();
    }

    public static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static String hashToHex(byte[] hash) {
        return bytesToHex(hash);
    }

    public static String hashToString(byte[] hash) {
        return bytesToHex(hash);
    }

    public static String fromBytes(byte[] hash) {
        return bytesToHex(hash);
    }

    /**
     * @return the bytes written as hex in the string, or null for null or a string that is not hex
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    // ---- links ----

    /**
     * @return the link target trimmed, or null when there is none
     */
    @Nullable
    public static String normalizeUrl(@Nullable String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
