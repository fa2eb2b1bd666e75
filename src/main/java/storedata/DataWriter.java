package storedata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a DataDictionary or DataArray tree as JSON text in UTF-8 (DataParser reads it back).
 */
public final class DataWriter {

    private DataWriter() {
    }

    /** False when a value cannot be written; the stream is flushed but not closed. */
    public static boolean write(DataObject root, OutputStream out) {
        try {
            Object json = toJson(root);
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (JSONException | IOException e) {
            return false;
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof DataDictionary) {
            DataDictionary dict = (DataDictionary) value;
            JSONObject json = new JSONObject();
            for (String key : dict.keySet()) {
                Object child = dict.get(key, null);
                json.put(key, child == null ? JSONObject.NULL : toJson(child));
            }
            return json;
        }
        if (value instanceof DataArray) {
            JSONArray json = new JSONArray();
            for (Object child : (DataArray) value) {
                json.put(child == null ? JSONObject.NULL : toJson(child));
            }
            return json;
        }
        return value;
    }
}
