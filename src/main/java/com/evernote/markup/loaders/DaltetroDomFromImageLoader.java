/*
 * Builds a one-layer markup document from a single image. The picture is decoded through the
 * shared bitmap importer and placed on the background layer at its own size under a new random id.
 * It is also written to the request's storage directory in a file named by that id. The result
 * pairs the request with the document; null comes back when decoding gives no bitmap or any step
 * throws.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Pair;

import com.evernote.skitchkit.models.SkitchDomBitmapImpl;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomDocumentImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

import app.imaging.BaseBitmapImporter;

import t7.NoteInfo2;

public class DaltetroDomFromImageLoader extends EvernoteInformationLoader<Pair<NoteInfo2, SkitchDomDocument>> {

    private Uri imageUri;
    private NoteInfo2 request;

    public DaltetroDomFromImageLoader(Context context, Uri imageUri, NoteInfo2 request) {
        super(context);
        this.imageUri = imageUri;
        this.request = request;
    }

    @Override
    public Pair<NoteInfo2, SkitchDomDocument> loadInBackground() {
        OutputStream os = null;
        try {
            if (request == null) {
                // When the caller gives no request, a default one pointing at the storage
                // directory is built.
                request = createDefaultRequest();
            }

            UUID uuid = UUID.randomUUID();
            // The shared importer must be a BaseBitmapImporter here; any other kind fails the
            // cast, and the load returns null.
            Bitmap bitmap = ((BaseBitmapImporter) cache).importBitmap(this.imageUri);
            if (bitmap == null) {
                return null;
            }
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(this.imageUri.getPath());
                String str = exif.getAttribute("DateTime");
                if (str == null) {
                    exif.getAttribute("GPSDateStamp");
                }
            } catch (Exception e) {
            }
            SkitchDomDocument document = new SkitchDomDocumentImpl(bitmap.getWidth(), bitmap.getHeight());
            SkitchDomBitmapImpl bitmapImpl = new SkitchDomBitmapImpl(uuid, bitmap);
            document.getBackgroundLayer().getChildren().add(bitmapImpl);

            document.setDeviceScale(getContext().getResources().getDisplayMetrics().density);

            File file = new File(request.getExternalStorageDirectory(), uuid.toString());
            os = new FileOutputStream(file);

            // if either dimension is at least 1600, do JPEG
            if (bitmap.getWidth() < 1600 && bitmap.getHeight() < 1600) {
                // Example: a 1200 by 900 bitmap is saved as PNG, while a 1200 by 1600 bitmap fails
                // the height test and is saved as JPEG. For PNG the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, os);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            }


            os.close();
            return new Pair(request, document);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        this.forceLoad();
    }
}
