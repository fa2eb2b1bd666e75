package com.evernote.note.composer.richtext.script;

import com.evernote.util.JsonBuilder;
import remote.DownloadState;

import android.content.Context;
import android.net.Uri;

import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;

import org.json.JSONObject;

import java.io.IOException;

/**
 * An attachment shown by the web editor, known there by its reference.
 */
public class AttachmentCe extends Attachment {

    /** The editor's reference of this attachment. */
    public String mCeReference;

    /** How far the attachment's data is fetched (the editor shows a placeholder until loaded). */
    public DownloadState mDownloadState = DownloadState.notLoaded;

    public AttachmentCe(Context context, Uri uri, String fileName, String mime, long length, byte[] hash,
                        String metaInfo, String ceReference) throws IOException {
        super(context, uri, 0, fileName, mime, length, metaInfo, hash);
        mCeReference = ceReference;
    }

    /** A resource the note holds as the editor's attachment (its reference comes as it joins). */
    public AttachmentCe(Context context, DraftResource resource) throws IOException {
        super(context, resource, 0, resource.mFileName, resource.mMime, resource.mLength, null);
    }

    /**
     * The attachment as the editor's update parameters: its hash, mime type, file name, size and
     * reference, and the state flags of the update.
     */
    public JsonBuilder toParams(String hash, boolean attachState, boolean removeThumb, boolean uploaded) {
        return JsonBuilder.create()
                .put("hash", hash)
                .put("mime", mMime)
                .put("filename", mFileName)
                .put("size", mLength)
                .put("reference", mCeReference)
                .put("attached", attachState)
                .put("removeThumbnail", removeThumb)
                .put("uploaded", uploaded)
                .put("downloadState", mDownloadState == null ? null : mDownloadState.name());
    }

    /**
     * Reads an editor resource entry: "url", "reference", and where present "mime" (or "type"),
     * "filename" (or "name") and "size" (or "length"); the hash is the entry's hex body hash.
     */
    public static AttachmentCe fromJson(Context context, String noteGuid, JSONObject json, String hash,
                                        String metaInfo) throws IOException {
        String url = json.optString("url", null);
        Uri uri = url == null ? null : Uri.parse(url);
        String mime = json.has("mime") ? json.optString("mime", null) : json.optString("type", null);
        String fileName = json.has("filename") ? json.optString("filename", null) : json.optString("name", null);
        long length = json.has("size") ? json.optLong("size", -1L) : json.optLong("length", -1L);
        AttachmentCe attachment = new AttachmentCe(context, uri, fileName, mime, length,
                Resource.hexToBytes(hash), metaInfo, json.optString("reference", null));
        attachment.mNoteGuid = noteGuid;
        return attachment;
    }
}
