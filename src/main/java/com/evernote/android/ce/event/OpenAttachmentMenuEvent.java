package com.evernote.android.ce.event;

import androidx.annotation.Nullable;

/**
 * The editor asks for the menu of an attachment block: the resource's hash, MIME type, load state and URL. A Java class so that Moshi reads it by its fields.
 */
public class OpenAttachmentMenuEvent extends CeEvent {

    @Nullable
    private String hash;
    @Nullable
    private String mime;
    @Nullable
    private String state;
    @Nullable
    private String url;

    @Nullable
    public String getHash() {
        return hash;
    }

    @Nullable
    public String getMime() {
        return mime;
    }

    @Nullable
    public String getState() {
        return state;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "OpenAttachmentMenuEvent(hash=" + hash + ", mime=" + mime + ", state=" + state + ", url=" + url + ")";
    }
}
