/*
 * Copies a PDF from a URI into a temporary cache file and builds a PdfDocumentInfo for it. If the
 * file carries embedded markup metadata, the original PDF is extracted into the temp file and its
 * markup document is kept. Without metadata, the raw content is copied and an empty multipage
 * document is used. An unsupported PDF sets a flag and gives null; any other failure is reported
 * to the crash reporter and also gives null.
 */
package com.evernote.markup.loaders;

import ag.UnsupportedPdfException;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.evernote.skitchkit.models.SkitchMultiPageDomDocumentImpl;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;

import java.io.File;
import java.text.DateFormat;

import pdflayout.ThumbnailLayoutController;

import t7.PdfDocumentInfo;

import torvira.DaltetroMetadataMissingException;
import torvira.DaltetroMetadataReader;

public class TempFileLoader extends AsyncTaskLoader {
    private final Uri uri;
    /**
     * Reset at the start of each load. It is read through isUnsupported to tell an unsupported PDF
     * apart from other null results.
     */
    private boolean unsupported;


    public TempFileLoader(Context context, Uri uri) {
        super(context);
        this.uri = uri;
    }

    @Override
    public Object loadInBackground() {
        PdfDocumentInfo title = null;
        try {
            unsupported = false;

            // A null URI skips all the work and returns null, with the flag left false.
            if (this.uri != null) {

                ContentResolver resolver = getContext().getContentResolver();

                File outputDir = getContext().getCacheDir();
                // Created in the app's cache directory; each load makes a new file.
                File outputFile = File.createTempFile("temp", "pdf", outputDir);


                SkitchMultipageDomDocument document = null;
                try {
                    DaltetroMetadataReader metadataReader = new DaltetroMetadataReader();
                    document = metadataReader.extractOriginalPdf(new File(this.uri.getPath()), outputFile).getDocument();
                } catch (DaltetroMetadataMissingException ex) {
                    // no embedded markup: copy the plain content into the temp file
                    FileUtils2.copyToFile(resolver.openInputStream(this.uri), outputFile);
                } catch (UnsupportedPdfException ex) {
                    this.unsupported = true;
                    return title;
                }
                // Two controllers load the same temp file. The first supplies the page count, and
                // the second is stored as the thumbnail controller.
                ThumbnailLayoutController controller = new ThumbnailLayoutController();
                controller.setPdfFile(outputFile);
                controller.load();

                ThumbnailLayoutController controller2 = new ThumbnailLayoutController();
                controller2.setPdfFile(outputFile);
                controller2.load();

                title = new PdfDocumentInfo();
                title.setDocument((document == null) ? new SkitchMultiPageDomDocumentImpl() : document);
                title.setPdfFile(outputFile);
                title.setThumbnailController(controller2);
                title.setController(controller);
                title.setDataUri(this.uri);
                controller.readTitle();

                String title2 = "";

                // title2 is always empty here, so the title is always looked up from the URI.
                if (TextUtils.isEmpty(title2)) {
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(1, 1);
                    String name = null;
                    Cursor returnCursor = getContext().getContentResolver().query(this.uri, null, null, null, null);
                    if (returnCursor != null) {
                        try {
                            // With an empty cursor, no name is read and the title stays null.
                            boolean hasRow = returnCursor.moveToFirst();
                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            // getColumnIndex returns -1 when the provider has no display name
                            // column, which leaves the name null.
                            if (hasRow && nameIndex >= 0) {
                                name = returnCursor.getString(nameIndex);
                            }
                            returnCursor.close();
                        } catch (Throwable th) {
                            returnCursor.close();
                            throw th;
                        }
                    } else {
                        // When the resolver gives no cursor, the last path segment is used. It is
                        // kept only when its last four characters are .pdf in any case.
                        name = this.uri.getLastPathSegment();
                        // Example: Report.PDF ends in .PDF, which lowercases to .pdf, so the name
                        // is kept. notes.txt, or any name under four characters, becomes null.
                        if (!(name.length() >= 4 && name.substring(name.length() - 4, name.length()).toLowerCase().equals(".pdf"))) {
                            name = null;
                        }
                    }
                    title2 = name;
                }
                title.setTitle(title2);
                title.setPageCount(controller.getPageCount());
            }
        } catch (Exception ex) {
            title = null;
            try {
                // A failure while reporting is ignored, so the load still returns null.
                CrashReporter.reportException(ex);
            } catch (Exception e) {
            }
            ex.printStackTrace();
        }
        return title;
    }

    public boolean isUnsupported() {
        return this.unsupported;
    }
}
