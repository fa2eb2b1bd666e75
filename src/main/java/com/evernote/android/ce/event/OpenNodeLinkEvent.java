package com.evernote.android.ce.event;

import androidx.annotation.Nullable;

/**
 * The editor reports the link of a mind-map node (its type, e.g. "note", its title and its URL). A Java class so
 * that Moshi reads it by its fields.
 */
public class OpenNodeLinkEvent extends CeEvent {

    @Nullable
    private final String type;
    @Nullable
    private final String title;
    @Nullable
    private final String url;

    public OpenNodeLinkEvent(@Nullable String type, @Nullable String title, @Nullable String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "OpenNodeLinkEvent(type=" + type + ", title=" + title + ", url=" + url + ")";
    }
}
