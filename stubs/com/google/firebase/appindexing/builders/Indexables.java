// Stand-in for Firebase App Indexing's Indexables (not served here): builders of documents.
package com.google.firebase.appindexing.builders;

public final class Indexables {
    private Indexables() {
    }

    public static NoteDigitalDocumentBuilder noteDigitalDocumentBuilder() {
        return new NoteDigitalDocumentBuilder();
    }
}
