package ink;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Identifies an ink page (a PNG that carries the private ink chunks the ink pages are written
 * with: enIp, enIz, enIr, enIs, enHw): its content hash and length. Only ink pages get a
 * signature: the gallery, the slideshow and the editor take a resource with one for ink.
 */
public class InkSignature {

    private static final String[] INK_CHUNKS = {"enIp", "enIz", "enIr", "enIs", "enHw"};

    public final boolean isInk;
    private final String mHash;
    private final long mLength;

    public InkSignature(String hash, long length, boolean isInk) {
        this.mHash = hash;
        this.mLength = length;
        this.isInk = isInk;
    }

    /** Signature of the file at the path, or null when it is no ink page. */
    public static InkSignature create(Context context, String filePath, String mime) throws IOException {
        if (!isImage(mime) || filePath == null) {
            return null;
        }
        File file = new File(filePath);
        try (InputStream in = new FileInputStream(file)) {
            return read(in, "image/png".equalsIgnoreCase(mime));
        }
    }

    /** Signature of the content at the uri, or null when it is no ink page. */
    public static InkSignature compute(Context context, Uri uri, String mime) throws IOException {
        if (!isImage(mime) || uri == null) {
            return null;
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return read(in, "image/png".equalsIgnoreCase(mime));
        } finally {
            in.close();
        }
    }

    public static InkSignature fromJson(JSONObject json) {
        return new InkSignature(json.optString("hash", null), json.optLong("length", -1L), json.optBoolean("ink", false));
    }

    private static boolean isImage(String mime) {
        return mime != null && mime.toLowerCase().startsWith("image/");
    }

    private static InkSignature read(InputStream raw, boolean png) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        byte[] data = readAll(raw);
        digest.update(data);
        boolean ink = png && hasInkChunk(data);
        return ink ? new InkSignature(toHex(digest.digest()), data.length, true) : null;
    }

    private static byte[] readAll(InputStream raw) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        InputStream in = new BufferedInputStream(raw);
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Walks the PNG chunks (length, type, data, crc) after the 8-byte header. */
    private static boolean hasInkChunk(byte[] data) {
        try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data))) {
            if (in.skip(8) != 8) {
                return false;
            }
            while (true) {
                int length = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                String name = new String(type, "US-ASCII");
                for (String ink : INK_CHUNKS) {
                    if (ink.equals(name)) {
                        return true;
                    }
                }
                if ("IEND".equals(name) || length < 0) {
                    return false;
                }
                if (in.skip(length + 4L) != length + 4L) {
                    return false;
                }
            }
        } catch (EOFException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("hash", mHash);
        json.put("length", mLength);
        json.put("ink", isInk);
        return json;
    }

    /** The signature as stored in the ink_signature column. */
    public JSONObject getSignature() throws JSONException {
        return toJson();
    }

    public String serialize() throws JSONException {
        return toJson().toString();
    }

    public String getHash() {
        return mHash;
    }

    public long getLength() {
        return mLength;
    }
}
