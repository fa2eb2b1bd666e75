package com.evernote.util;

import java.io.IOException;

import logging.Logger2;

/** Files of a note draft (e.g. a web clip's ENML and image list). */
public final class DraftFiles {
    private static final Logger2 LOG = Logger2.forClass(DraftFiles.class);

    private DraftFiles() {
    }

    /** Writes text to path (replacing the file) for the draft of guid. */
    public static void writeStringToFile(String guid, String path, String text) throws IOException {
        LOG.debug("writeStringToFile - draft " + guid + " -> " + path, null);
        FileUtils2.writeStringToFile(path, text);
    }
}
