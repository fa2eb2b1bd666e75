/*
 * Loads a markup document for the note described by an intent and returns a pair of the built
 * request and the document, or null if anything throws. When the file service finds embedded
 * metadata, the metadata file is parsed and its bitmaps are imported. Otherwise the work goes to
 * an image loader that builds a document from a single picture.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;

import java.io.FileReader;
import java.io.Reader;

import app.imaging.DaltetroBitmapImporter;

import t7.NoteInfo2;

/** loads a {@link SkitchDomDocument} for the data of a given intent */
public class DaltetroDomDocumentLoader extends EvernoteInformationLoader {

    private Intent intent;
    private NoteInfo2 request;
    private DaltetroBitmapImporter importer;


    public DaltetroDomDocumentLoader(Context context, Intent intent) {
        super(context);
        this.intent = intent;
    }


    @Override
    public Object loadInBackground() {
        Pair result = null;
        try {
            request = createRequestFromIntent(intent);
            // The importer uses the base class's bitmap importer and the request built just above.
            importer = new DaltetroBitmapImporter(request, cache);
            q7.UrlToFileService urlToFileService = new q7.UrlToFileService(getContext(), request);
            if (urlToFileService.hasMetadata()) {
                urlToFileService.extractMetadata(request);
                Reader in = new FileReader(request.getMetadataFile());
                SkitchDomDocumentParser parser = new SkitchDomDocumentParser();
                SkitchDomDocument newDocument;
                try {
                    newDocument = parser.parse(in);
                    importer.importBitmaps(newDocument);
                } finally {
                    // The reader is closed even if parsing or importing throws.
                    in.close();
                }
                // Reached only if parsing and importing succeed; an exception skips this, and the
                // method returns null.
                result = new Pair(request, newDocument);
            } else {
                DaltetroDomFromImageLoader imageLoader = new DaltetroDomFromImageLoader(
                        getContext(),
                        urlToFileService.getImageUri(),
                        request);
                // Runs the other loader's work directly on this background thread instead of
                // starting it as a loader.
                result = imageLoader.loadInBackground();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Each start reloads in full; no earlier result is delivered first.
        this.forceLoad();
    }
}
