package com.evernote.markup.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.skitchkit.models.SkitchDomDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import t7.NoteInfo2;
import transform.ViewTransform;

/**
 * Saves a finished markup in the background: the rendered image (to the requested output URI).
 * The drawing is not kept: the session's metadata.json is one file shared by every session, and
 * a saved drawing there would be opened instead of the next session's picture. The result is
 * broadcast inside the app with ACTION_ARCHIVE_IMAGE_CREATED: EXTRA_ORIGINAL_URI (the output URI),
 * "success" and "compressionFormat" (the image MIME type).
 */
public class CreateArchiveImageTask extends AsyncTask<Void, Void, Boolean> {

    public static final String ACTION_ARCHIVE_IMAGE_CREATED = "com.evernote.markup.ARCHIVE_IMAGE_CREATED";
    public static final String EXTRA_ORIGINAL_URI = "com.evernote.markup.EXTRA_ORIGINAL_URI";

    private final Context context;
    private final Bitmap bitmap;
    private final Uri output;
    private final String mimeType;

    public CreateArchiveImageTask(Context context, Bitmap bitmap, SkitchDomDocument document, NoteInfo2 noteInfo,
                                  ViewTransform modelToView, Uri output) {
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.output = output;
        this.mimeType = mimeTypeFor(context, output);
    }

    /** JPEG when the output names a JPEG (by type or file name), else PNG. */
    private static String mimeTypeFor(Context context, Uri output) {
        if (output == null) {
            return "image/png";
        }
        String type = null;
        try {
            type = context.getContentResolver().getType(output);
        } catch (RuntimeException ignored) {
            // file: URIs and some providers have no type
        }
        String path = output.getPath() == null ? "" : output.getPath().toLowerCase(Locale.US);
        if ((type != null && type.contains("jp")) || path.endsWith(".jpg") || path.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "image/png";
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (bitmap == null || output == null) {
            return false;
        }
        try {
            writeImage();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private void writeImage() throws IOException {
        Bitmap.CompressFormat format = "image/jpeg".equals(mimeType) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out;
        if ("file".equals(output.getScheme()) && output.getPath() != null) {
            out = new FileOutputStream(new File(output.getPath()));
        } else {
            out = context.getContentResolver().openOutputStream(output);
        }
        if (out == null) {
            throw new IOException("cannot open " + output);
        }
        try {
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("compress failed");
            }
        } finally {
            out.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        Intent intent = new Intent(ACTION_ARCHIVE_IMAGE_CREATED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ORIGINAL_URI, output);
        intent.putExtra("success", success != null && success);
        intent.putExtra("compressionFormat", mimeType);
        context.sendBroadcast(intent);
    }
}
