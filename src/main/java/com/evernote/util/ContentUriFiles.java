package com.evernote.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;

/**
 * Reads the content behind the URIs of a note's resources (content, file or app provider URIs):
 * its MD5 hash, or a copy in a local file. The note guid is only used in error messages.
 */
public final class ContentUriFiles {

    private ContentUriFiles() {
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /** MD5 hash of what the URI holds. */
    public static byte[] readUriBytes(String noteGuid, Context context, Uri uri) throws IOException {
        try (InputStream in = open(context, uri)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return md5.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException("no MD5 for note " + noteGuid, e);
        }
    }

    public static byte[] computeHash(String noteGuid, Context context, Uri uri) throws IOException {
        return readUriBytes(noteGuid, context, uri);
    }

    /** Copies what the URI holds into the file; returns the number of bytes copied. */
    public static long copyUriToFile(Context context, String noteGuid, Uri uri, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long total = 0;
        try (InputStream in = open(context, uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
        }
        return total;
    }

    /** Writes the text to the path in the given encoding. */
    public static void writeStringToFile(String text, String path, String encoding) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), encoding)) {
            writer.write(text);
        }
    }
}
