/*
 * Builds resource records from a database cursor, a JSON object, a parcel or another resource, and
 * writes them back out as a parcel. The body hash is kept as raw bytes in mResourceHash, and
 * getHash turns it into hex. The cursor path accepts the hash as a blob or as hex text, and the
 * JSON path as a Latin-1 string. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.evernote.database.type;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import ink.InkSignature;
import query.StringConverter;

/**
 * A row of the resources (or linked_resources) table: a file attached to a note, known by the
 * MD5 hash of its body.
 */
public class Resource implements Parcelable {

    /** Reads the current row of a resources cursor. */
    public static final StringConverter<Resource> CONVERTER = c -> new Resource(c, false);

    /**
     * Android uses this creator to rebuild Resource objects, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel p) {
            return new Resource(p);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    public String mGuid;
    public String mNoteGuid;
    public String mResourceFile;
    public String mRecoDataFile;
    public String mMime;
    public boolean mbCached;
    public boolean mbDirty;
    public String mFileName;
    public boolean mIsLinked;
    /**
     * -1 means the length is not known; the cursor and JSON reads leave it at -1 when no length is
     * given.
     */
    public long mLength = -1L;
    /**
     * Raw digest bytes, not hex text; may be null when the hash is not known.
     */
    public byte[] mResourceHash;
    public int mWidth;
    public int mHeight;
    public int mUSN;
    public String mCameraMake;
    public String mCameraModel;
    public boolean mIsAttachment;
    public InkSignature mInkSignature;
    public Bundle mAppData;

    public Resource() {
    }

    /** A resource known by its body hash and mime type; its length is not known yet. */
    public Resource(byte[] hash, String mime) {
        this.mResourceHash = hash;
        this.mMime = mime;
    }

    /** Reads whichever resource columns the cursor holds. */
    public Resource(Cursor c, boolean isLinked) {
        // Only columns that are present and non-null are read, and missing ones keep their
        // defaults; a cursor never sets mResourceFile, mRecoDataFile or mAppData.
        this.mIsLinked = isLinked;
        this.mGuid = string(c, "guid");
        this.mNoteGuid = string(c, "note_guid");
        this.mMime = string(c, "mime");
        this.mFileName = string(c, "filename");
        this.mCameraMake = string(c, "camera_make");
        this.mCameraModel = string(c, "camera_model");
        // Flag columns are integers: any non-zero value counts as true, and an absent or null
        // column counts as false.
        this.mbCached = integer(c, "cached", 0) != 0;
        this.mbDirty = integer(c, "dirty", 0) != 0;
        this.mIsAttachment = integer(c, "attachment", 0) != 0;
        this.mWidth = integer(c, "width", 0);
        this.mHeight = integer(c, "height", 0);
        this.mUSN = integer(c, "usn", 0);
        // Length is read on its own so that an absent or null column leaves -1 rather than 0.
        int lengthIndex = c.getColumnIndex("length");
        if (lengthIndex >= 0 && !c.isNull(lengthIndex)) {
            this.mLength = c.getLong(lengthIndex);
        }
        int hashIndex = c.getColumnIndex("hash");
        if (hashIndex >= 0 && !c.isNull(hashIndex)) {
            // The hash column may hold the raw digest as a blob or as hex text; hex such as "0aff"
            // becomes the bytes {0x0a, 0xff}.
            this.mResourceHash = c.getType(hashIndex) == Cursor.FIELD_TYPE_BLOB
                    ? c.getBlob(hashIndex) : hexToBytes(c.getString(hashIndex));
        }
        String ink = string(c, "ink_signature");
        if (ink != null) {
            // A malformed ink signature is dropped rather than failing the whole row.
            try {
                this.mInkSignature = InkSignature.fromJson(new JSONObject(ink));
            } catch (JSONException e) {
                this.mInkSignature = null;
            }
        }
    }

    /**
     * Copies every field. The hash array and the ink signature are shared with the source, while
     * app data gets its own Bundle, so puts on one Bundle do not show in the other.
     */
    public Resource(Resource other) {
        this.mGuid = other.mGuid;
        this.mNoteGuid = other.mNoteGuid;
        this.mResourceFile = other.mResourceFile;
        this.mRecoDataFile = other.mRecoDataFile;
        this.mMime = other.mMime;
        this.mbCached = other.mbCached;
        this.mbDirty = other.mbDirty;
        this.mFileName = other.mFileName;
        this.mIsLinked = other.mIsLinked;
        this.mLength = other.mLength;
        this.mResourceHash = other.mResourceHash;
        this.mWidth = other.mWidth;
        this.mHeight = other.mHeight;
        this.mUSN = other.mUSN;
        this.mCameraMake = other.mCameraMake;
        this.mCameraModel = other.mCameraModel;
        this.mIsAttachment = other.mIsAttachment;
        this.mInkSignature = other.mInkSignature;
        this.mAppData = other.mAppData == null ? null : new Bundle(other.mAppData);
    }

    /** Reads the form written by DraftResource.toJson. */
    public Resource(JSONObject in) throws JSONException {
        // Absent keys fall back to null, false, 0 or -1, the same defaults an empty Resource has.
        this.mGuid = in.optString("guid", null);
        this.mNoteGuid = in.optString("note_guid", null);
        this.mResourceFile = in.optString("resource_file", null);
        this.mRecoDataFile = in.optString("reco_data_file", null);
        this.mMime = in.optString("mime", null);
        this.mbCached = in.optBoolean("cached", false);
        this.mbDirty = in.optBoolean("dirty", false);
        this.mFileName = in.optString("file_name", null);
        this.mIsLinked = in.optBoolean("is_linked", false);
        this.mWidth = in.optInt("width", 0);
        this.mHeight = in.optInt("height", 0);
        this.mUSN = in.optInt("usn", 0);
        this.mLength = in.optLong("length", -1L);
        if (in.has("resource_hash")) {
            // Each char of the string holds one byte value from 0 to 255, so ISO-8859-1 turns it
            // back into the raw digest byte for byte.
            this.mResourceHash = in.getString("resource_hash").getBytes(StandardCharsets.ISO_8859_1);
        }
        if (in.has("ink_signature")) {
            // Unlike the cursor and parcel paths, a bad ink signature here throws JSONException to
            // the caller.
            this.mInkSignature = InkSignature.fromJson(new JSONObject(in.getString("ink_signature")));
        }
        JSONObject appData = in.optJSONObject("app_data");
        if (appData != null) {
            this.mAppData = new Bundle();
            for (Iterator<String> keys = appData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // App data values are put into the Bundle as strings.
                this.mAppData.putString(key, appData.getString(key));
            }
        }
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Adding a field means changing
     * both methods in step, or every later field is read from the wrong slot.
     */
    protected Resource(Parcel p) {
        this.mGuid = p.readString();
        this.mNoteGuid = p.readString();
        this.mResourceFile = p.readString();
        this.mRecoDataFile = p.readString();
        this.mMime = p.readString();
        this.mbCached = p.readInt() != 0;
        this.mbDirty = p.readInt() != 0;
        this.mFileName = p.readString();
        this.mIsLinked = p.readInt() != 0;
        this.mLength = p.readLong();
        // A null array written by writeByteArray is read back as null.
        this.mResourceHash = p.createByteArray();
        this.mWidth = p.readInt();
        this.mHeight = p.readInt();
        this.mUSN = p.readInt();
        this.mCameraMake = p.readString();
        this.mCameraModel = p.readString();
        this.mIsAttachment = p.readInt() != 0;
        String ink = p.readString();
        if (ink != null) {
            try {
                this.mInkSignature = InkSignature.fromJson(new JSONObject(ink));
            } catch (JSONException e) {
                this.mInkSignature = null;
            }
        }
        // The class's own loader is passed so that the Bundle's contents can be unmarshalled.
        this.mAppData = p.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGuid);
        dest.writeString(mNoteGuid);
        dest.writeString(mResourceFile);
        dest.writeString(mRecoDataFile);
        dest.writeString(mMime);
        dest.writeInt(mbCached ? 1 : 0);
        dest.writeInt(mbDirty ? 1 : 0);
        dest.writeString(mFileName);
        dest.writeInt(mIsLinked ? 1 : 0);
        dest.writeLong(mLength);
        dest.writeByteArray(mResourceHash);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mUSN);
        dest.writeString(mCameraMake);
        dest.writeString(mCameraModel);
        dest.writeInt(mIsAttachment ? 1 : 0);
        // The ink signature travels as its JSON text. If serializing fails, null is written, and
        // the reader then leaves the signature null.
        String ink = null;
        if (mInkSignature != null) {
            try {
                ink = mInkSignature.serialize();
            } catch (JSONException e) {
                ink = null;
            }
        }
        dest.writeString(ink);
        dest.writeBundle(mAppData);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getGuid() {
        return mGuid;
    }

    /** The body hash as lower-case hex, as ENML refers to it; null when unknown. */
    public String getHash() {
        return mResourceHash == null ? null : bytesToHex(mResourceHash);
    }

    /**
     * Alias of getHash.
     */
    public String getHashString() {
        return getHash();
    }

    public void setMime(String mime) {
        this.mMime = mime;
    }

    private static String string(Cursor c, String column) {
        // A column missing from the projection (index -1) or holding SQL NULL yields null, so
        // cursors with partial projections can be read.
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static int integer(Cursor c, String column, int fallback) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? fallback : c.getInt(index);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift keeps sign extension out: byte 0xff is -1, and (-1 >> 4) &
            // 0xf is 15, which gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // Null gives null. An odd-length string is not decoded but returned as its own bytes.
        if (hex == null || hex.length() % 2 != 0) {
            return hex == null ? null : hex.getBytes();
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a char that is not hex, and the whole string is then
            // returned as its own bytes.
            if (hi < 0 || lo < 0) {
                return hex.getBytes();
            }
            // For "a5", hi is 10 and lo is 5, so (10 << 4) | 5 = 165, which is stored as byte -91.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
