/*
 * A stored resource extended with a URI and the account named by the user id in that URI.
 * Constructors that take a URI assign it through setUri, which keeps account in step with the URI.
 * toJson and writeToParcel write the base fields and then the URI, and the JSON and Parcel
 * constructors read them back in that order.
 */
package com.evernote.note.composer.draft;

import util.ApiHelpers;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.client.BaseAccount;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppComponents;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class DraftResource extends Resource {
    public static final String META_ATTR_URI = "uri";
    protected Uri uri;
    @Nullable
    protected BaseAccount account;
    /**
     * Lets Android rebuild the object through the Parcel constructor.
     */
    public static final Parcelable.Creator<DraftResource> CREATOR = new Parcelable.Creator() {
        public DraftResource createFromParcel(Parcel p) {
            return new DraftResource(p);
        }

        public DraftResource[] newArray(int size) {
            return new DraftResource[size];
        }
    };

    public DraftResource() {
    }

    public DraftResource(Cursor c, boolean fromLnb) {
        super(c, fromLnb);
    }

    /**
     * The URI goes through setUri again, so the account is resolved from it rather than copied
     * from other.
     */
    public DraftResource(DraftResource other) {
        super(other);
        this.setUri(other.uri);
    }

    /**
     * Reads the optional "uri" key that toJson writes only when a URI is set.
     */
    public DraftResource(JSONObject in) throws JSONException {
        super(in);
        if (in.has("uri")) {
            this.setUri(Uri.parse(in.getString("uri")));
        }

    }

    public DraftResource(Uri uri, byte[] data, String mimeType) {
        super(data, mimeType);
        this.setUri(uri);
    }

    public DraftResource(Uri uri, byte[] data, String mimeType, long size) {
        super(data, mimeType);
        this.setUri(uri);
        // Overrides the length given by the base constructor with the caller's size.
        this.mLength = size;
    }

    /**
     * Must read in the same order as writeToParcel: base fields, then a presence flag of 1 or 0,
     * then the URI string only when the flag is 1.
     */
    protected DraftResource(Parcel p) {
        super(p);
        if (p.readInt() == 1) {
            this.setUri(Uri.parse(p.readString()));
        }

    }

    @Nullable
    public BaseAccount getAccount() {
        return this.account;
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * When the URI has no user id, getUserId returns -1 and account is left as it was; for a new
     * object that means null. Returns this so calls can be chained.
     */
    public DraftResource setUri(Uri uri) {
        this.uri = uri;
        int userId = ProviderContract.getUserId(uri);
        if (userId != -1) {
            this.account = AppComponents.accountManager().getAccount(userId);
        }

        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // These nine keys are always written; the fields below are written only when set.
        json.put("guid", this.mGuid).put("note_guid", this.mNoteGuid).put("resource_file", this.mResourceFile).put("reco_data_file", this.mRecoDataFile).put("mime", this.mMime).put("cached", this.mbCached).put("dirty", this.mbDirty).put("file_name", this.mFileName).put("is_linked", this.mIsLinked);
        // Zero width, height and usn, and a length of -1, are treated as unset and left out.
        if (this.mWidth != 0) {
            json.put("width", this.mWidth);
        }

        if (this.mHeight != 0) {
            json.put("height", this.mHeight);
        }

        if (this.mUSN != 0) {
            json.put("usn", this.mUSN);
        }

        if (this.mResourceHash != null) {
            // Stored as a String of one ISO-8859-1 char per raw hash byte, not as hex, so every
            // byte reads back unchanged.
            json.put("resource_hash", new String(this.mResourceHash, StandardCharsets.ISO_8859_1));
        }

        if (this.mLength != -1L) {
            json.put("length", this.mLength);
        }

        if (this.mInkSignature != null) {
            // The ink signature is stored in its serialize() form.
            json.put("ink_signature", this.mInkSignature.serialize());
        }

        // Each app data entry is copied as a string into a nested object under "app_data".
        if (this.mAppData != null && !this.mAppData.isEmpty()) {
            JSONObject appData = new JSONObject();
            for (String key : this.mAppData.keySet()) {
                appData.put(key, this.mAppData.getString(key));
            }

            json.put("app_data", appData);
        }

        if (this.uri != null) {
            json.put("uri", this.uri.toString());
        }

        return json;
    }

    public String toString() {
        // Reports only whether a hash exists, not its value.
        StringBuilder sb = ApiHelpers.newBuilderWith("uri=").append(this.uri).append("::").append("size=").append(this.mLength).append("::").append("mime=").append(this.mMime).append("::").append("hash=").append(this.mResourceHash == null ? "is null" : "is not null");
        return sb.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag tells the Parcel constructor whether a URI string follows.
        if (this.uri != null) {
            dest.writeInt(1);
            dest.writeString(this.uri.toString());
        } else {
            dest.writeInt(0);
        }

    }

    /** The resource's hash as lower-case hex, or null when there is no hash. */
    public String hashHex() {
        if (this.mResourceHash == null) {
            return null;
        }
        // Two hex digits per byte, so for example a 16-byte hash gives 32 chars.
        StringBuilder sb = new StringBuilder(this.mResourceHash.length * 2);
        for (byte b : this.mResourceHash) {
            // Bytes are signed, so the shift and mask keep just four bits. For example, byte -91
            // (0xA5) gives (b >> 4) & 0xF = 10, which is 'a', and b & 0xF = 5, so the pair is
            // "a5".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
