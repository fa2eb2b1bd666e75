package pdf;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Supplies rendered pages of a PDF document.
 */
public interface PdfProducer {

    int getPageCount();

    /** The page rendered to fit within maxSize pixels on its longer side. */
    Bitmap renderPage(int pageIndex, int maxSize) throws IOException;

    /** Releases the document. */
    void recycle();
}
