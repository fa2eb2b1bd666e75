// Stand-in for Firebase App Indexing's note document builder (not served here): collects the
// document's URL, properties and metadata into an Indexable.
package com.google.firebase.appindexing.builders;

import android.os.Bundle;
import com.google.firebase.appindexing.Indexable;

public class NoteDigitalDocumentBuilder {
    private final Bundle properties = new Bundle();
    private String url;
    private boolean worksOffline;

    public NoteDigitalDocumentBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public NoteDigitalDocumentBuilder put(String key, String... values) {
        properties.putStringArray(key, values);
        return this;
    }

    public NoteDigitalDocumentBuilder put(String key, long... values) {
        properties.putLongArray(key, values);
        return this;
    }

    public NoteDigitalDocumentBuilder setMetadata(Indexable.Metadata.Builder metadata) {
        this.worksOffline = metadata.worksOffline;
        return this;
    }

    public Indexable build() {
        return new Indexable(url, properties, worksOffline);
    }
}
