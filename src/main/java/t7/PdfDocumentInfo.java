/*
 * Holds the per-document state of a PDF markup session. It has no logic: each setter stores its
 * argument as given, and each getter returns it. Fields stay null, or 0 for the page count, until
 * they are set.
 */
package t7;

import android.net.Uri;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import java.io.File;

import pdflayout.ThumbnailLayoutController;

/**
 * A PDF opened for markup: its working copy, its drawing, title, page count and the controllers
 * that render its pages and thumbnails.
 */
public class PdfDocumentInfo {

    private SkitchMultipageDomDocument mDocument;
    private File mPdfFile;
    /**
     * mController and mThumbnailController share a type but are held separately; neither one is
     * derived from the other here.
     */
    private ThumbnailLayoutController mController;
    private ThumbnailLayoutController mThumbnailController;
    private Uri mDataUri;
    private String mTitle;
    /**
     * The page count is stored on its own and is not read from mDocument or mPdfFile, so nothing
     * here keeps it in step with them.
     */
    private int mPageCount;

    public SkitchMultipageDomDocument getDocument() {
        return mDocument;
    }

    public void setDocument(SkitchMultipageDomDocument document) {
        mDocument = document;
    }

    public File getPdfFile() {
        return mPdfFile;
    }

    public void setPdfFile(File pdfFile) {
        mPdfFile = pdfFile;
    }

    public ThumbnailLayoutController getController() {
        return mController;
    }

    public void setController(ThumbnailLayoutController controller) {
        mController = controller;
    }

    public ThumbnailLayoutController getThumbnailController() {
        return mThumbnailController;
    }

    public void setThumbnailController(ThumbnailLayoutController controller) {
        mThumbnailController = controller;
    }

    public Uri getDataUri() {
        return mDataUri;
    }

    public void setDataUri(Uri dataUri) {
        mDataUri = dataUri;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }
}
