/*
 * Renders pages of a PDF file into bitmaps through the platform PdfRenderer, each scaled to fit a
 * square bound. The file is set first. load opens a read-only descriptor and a renderer and caches
 * the page count, and renderPage calls load itself when no renderer is open. The renderer and
 * descriptor are shared state guarded by the object lock, and recycle closes both so that a later
 * load or render can reopen them.
 */
package pdflayout;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import pdf.PdfProducer;

/**
 * Opens a PDF file with the platform renderer and renders its pages as thumbnails no larger than
 * the maximum thumbnail size.
 */
public class ThumbnailLayoutController implements PdfProducer {

    private File mPdfFile;
    private ParcelFileDescriptor mDescriptor;
    private PdfRenderer mRenderer;
    private int mPageCount;
    /**
     * Bound used by renderThumbnail. setMaxThumbnailSize keeps this value when it is given zero or
     * a negative size.
     */
    private int mMaxThumbnailSize = 256;

    public void setPdfFile(File pdfFile) {
        mPdfFile = pdfFile;
    }

    public File getPdfFile() {
        return mPdfFile;
    }

    /** Opens the file and reads its page count. */
    public synchronized void load() throws IOException {
        // Closing first means a repeated load releases the previous renderer and descriptor
        // instead of leaving them open.
        recycle();
        if (mPdfFile == null) {
            throw new IOException("no pdf file");
        }
        mDescriptor = ParcelFileDescriptor.open(mPdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
        mRenderer = new PdfRenderer(mDescriptor);
        mPageCount = mRenderer.getPageCount();
    }

    /** The platform renderer exposes no document title, so the file name stands for it. */
    public String readTitle() {
        if (mPdfFile == null) {
            return null;
        }
        String name = mPdfFile.getName();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name with only a leading dot, such as ".pdf", whole, while
        // "report.v2.pdf" gives "report.v2".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public synchronized int getPageCount() {
        return mPageCount;
    }

    public void setMaxThumbnailSize(int maxSize) {
        if (maxSize > 0) {
            mMaxThumbnailSize = maxSize;
        }
    }

    public int getMaxThumbnailSize() {
        return mMaxThumbnailSize;
    }

    public Bitmap renderThumbnail(int pageIndex) throws IOException {
        return renderPage(pageIndex, mMaxThumbnailSize);
    }

    @Override
    public synchronized Bitmap renderPage(int pageIndex, int maxSize) throws IOException {
        if (mRenderer == null) {
            // This is a lazy open; when no file has been set it throws through load.
            load();
        }
        // try-with-resources closes the page before the method returns, because the platform
        // renderer allows only one open page at a time.
        try (PdfRenderer.Page page = mRenderer.openPage(pageIndex)) {
            // For example, a 612 x 792 page with maxSize 256 gives scale = min(0.418, 0.323) =
            // 0.323, so the bitmap is 198 x 256.
            float scale = Math.min((float) maxSize / page.getWidth(), (float) maxSize / page.getHeight());
            // The floor of 1 keeps a very thin page from giving a zero dimension, which
            // createBitmap rejects.
            int width = Math.max(1, Math.round(page.getWidth() * scale));
            int height = Math.max(1, Math.round(page.getHeight() * scale));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The renderer draws only the page content, so the bitmap is filled with white first
            // to give the page a background.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        }
    }

    @Override
    public synchronized void recycle() {
        // The renderer is closed before the descriptor it reads from.
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mDescriptor != null) {
            try {
                mDescriptor.close();
            } catch (IOException e) {
                // already closed
            }
            mDescriptor = null;
        }
    }
}
