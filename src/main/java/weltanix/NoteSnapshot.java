package weltanix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.evernote.client.BaseAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A note as stored locally at one moment: every column of its notes (or linked_notes) row, keyed
 * by column name, and its tag guids. The merge compares such snapshots field by field. A snapshot
 * can be saved as JSON (the draft baseline, see NoteMerger.writeDraftJson) and read back.
 */
class NoteSnapshot {

    final HashMap<String, Object> values = new HashMap<>();
    final List<String> tagGuids = new ArrayList<>();

    /**
     * Reads the note's current row and tags; an unknown guid gives an empty snapshot. The merger
     * reads number columns as numbers: a NULL in one (a note without a position, a reminder date)
     * is 0, as Cursor.getLong and getDouble read it.
     */
    NoteSnapshot(BaseAccount account, String guid, boolean isLinkedNote) throws IOException {
        SQLiteDatabase db = account.getDatabase().getReadableDatabase();
        String table = isLinkedNote ? "linked_notes" : "notes";
        HashMap<String, String> types = new HashMap<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                types.put(cursor.getString(1), cursor.getString(2));
            }
        }
        try (Cursor cursor = db.query(table, null, "guid=?",
                new String[]{guid}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String type = types.get(cursor.getColumnName(i));
                    Object value = valueAt(cursor, i);
                    if (value == null && "REAL".equalsIgnoreCase(type)) {
                        value = 0.0;
                    } else if (value == null && "INTEGER".equalsIgnoreCase(type)) {
                        value = 0L;
                    }
                    values.put(cursor.getColumnName(i), value);
                }
            }
        }
        try (Cursor cursor = db.query(isLinkedNote ? "linked_note_tag" : "note_tag", new String[]{"tag_guid"},
                "note_guid=?", new String[]{guid}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                tagGuids.add(cursor.getString(0));
            }
        }
    }

    /** Reads a snapshot saved with {@link #writeTo}. */
    NoteSnapshot(File file) throws IOException, JSONException {
        JSONObject json = new JSONObject(readText(file));
        JSONObject row = json.getJSONObject("values");
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = row.get(key);
            values.put(key, value == JSONObject.NULL ? null : value);
        }
        JSONArray tags = json.optJSONArray("tags");
        if (tags != null) {
            for (int i = 0; i < tags.length(); i++) {
                tagGuids.add(tags.getString(i));
            }
        }
    }

    /** Saves the snapshot as JSON, creating the file's directory when needed. */
    void writeTo(File file) throws IOException, JSONException {
        JSONObject row = new JSONObject();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            row.put(key, value == null ? JSONObject.NULL : value);
        }
        JSONObject json = new JSONObject();
        json.put("values", row);
        json.put("tags", new JSONArray(tagGuids));
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object valueAt(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            case Cursor.FIELD_TYPE_STRING:
                return cursor.getString(i);
            case Cursor.FIELD_TYPE_BLOB:
                return Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP);
            default:
                return null;
        }
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        }
    }
}
