/*
 * Buffers the raw bytes, decodes them as UTF-8 and hands the JSON root to convert. convert walks
 * the tree recursively into DataDictionary and DataArray containers and normalizes the leaf
 * values.
 */
package storedata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Reads a manifest that DataWriter wrote (JSON text in UTF-8) back into DataDictionary and
 * DataArray containers; with readOnly the containers refuse changes.
 */
public final class DataParser {

    private DataParser() {
    }

    /** Reads up to length bytes of in (all of it when length is negative). */
    public static DataObject parse(InputStream in, int length, boolean readOnly) throws IOException {
        // The initial capacity is never below 256; a negative length, meaning read to the end,
        // also starts at 256.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 256));
        byte[] buf = new byte[8192];
        int total = 0;
        while (length < 0 || total < length) {
            // Never asks for more than the bytes still owed. With length 10000 the reads ask for
            // 8192, then 1808.
            int want = length < 0 ? buf.length : Math.min(buf.length, length - total);
            int n = in.read(buf, 0, want);
            // If the stream ends before length bytes arrive, whatever was read so far is parsed.
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            total += n;
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        try {
            // Text starting with "[" is read as an array and anything else as an object; malformed
            // text becomes the IOException below.
            Object root = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
            return (DataObject) convert(root, readOnly);
        } catch (JSONException e) {
            throw new IOException("store manifest is not readable", e);
        }
    }

    private static Object convert(Object value, boolean readOnly) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            DataDictionary dict = new DataDictionary();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                dict.put(key, convert(json.get(key), readOnly));
            }
            // The flag is set only after the children are put, because put calls checkWritable and
            // would throw on an already read-only dictionary.
            dict.readOnly = readOnly;
            return dict;
        }
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            DataArray array = new DataArray();
            for (int i = 0; i < json.length(); i++) {
                array.add(convert(json.get(i), readOnly));
            }
            array.readOnly = readOnly;
            return array;
        }
        // A JSON null becomes a Java null, which DataDictionary.get then answers with its default.
        if (value == JSONObject.NULL) {
            return null;
        }
        // org.json gives small integers as Integer; widening them to Long matches the Long leaf
        // type.
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }
}
