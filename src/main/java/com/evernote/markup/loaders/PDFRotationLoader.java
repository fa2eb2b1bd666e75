/*
 * Reopens an existing PDF together with its markup document and puts them into a PdfDocumentInfo.
 * Two separate controllers load the same file: one is stored as the controller and the other as
 * the thumbnail controller. The page count and any missing title come from the first. Any
 * exception gives null. With no onStartLoading override, starting this loader does not run the
 * load by itself; forceLoad has to be called.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import java.io.File;

import pdflayout.ThumbnailLayoutController;

import t7.PdfDocumentInfo;

public class PDFRotationLoader extends AsyncTaskLoader {
    private final File file;
    private final SkitchMultipageDomDocument document;
    private String title;
    private Uri uri;


    public PDFRotationLoader(Context context, SkitchMultipageDomDocument document, File pdf, String title, String guid, Uri uri) {
        super(context);
        this.file = pdf;
        this.document = document;
        // The given title is kept; when it is null, loadInBackground reads the title from the PDF.
        this.title = title;
        this.uri = uri;
    }

    @Override
    public Object loadInBackground() {
        PdfDocumentInfo title = null;
        try {
            ThumbnailLayoutController controller = new ThumbnailLayoutController();
            controller.setPdfFile(this.file);
            controller.load();

            ThumbnailLayoutController controller2 = new ThumbnailLayoutController();
            controller2.setPdfFile(this.file);
            controller2.load();
            title = new PdfDocumentInfo();
            title.setDocument(this.document);
            title.setPdfFile(this.file);
            title.setDataUri(this.uri);
            title.setThumbnailController(controller2);
            title.setController(controller);
            // Once found, the title is stored in the field, so a later reload keeps it instead of
            // reading the PDF again.
            if (this.title == null) {
                // The title read from the PDF is used; if there is none, the title becomes the
                // empty string.
                String pdfTitle = controller.readTitle();
                this.title = pdfTitle != null ? pdfTitle : "";
            }
            title.setTitle(this.title);
            title.setPageCount(controller.getPageCount());
            return title;
        } catch (Exception ex) {
            ex.printStackTrace();
            title = null;
        }
        return title;
    }
}
