package com.evernote.util;

import android.net.Uri;

import com.evernote.Evernote;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/** Writes note content (ENML) to a temporary file, e.g. to create a note from a template. */
public final class EnmlFileWriter {
    private EnmlFileWriter() {
    }

    /**
     * Writes enml (UTF-8) to a new file in the app's cache and emits the file's Uri; runs on an
     * I/O thread when subscribed.
     */
    public static Single<Uri> writeEnmlToFile(final String enml) {
        return Single.fromCallable(() -> {
            File dir = new File(Evernote.getAppContext().getCacheDir(), "enml");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new java.io.IOException("Cannot create " + dir);
            }
            File file = File.createTempFile("note", ".enml", dir);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(enml == null ? "" : enml);
            }
            return Uri.fromFile(file);
        }).subscribeOn(Schedulers.io());
    }
}
