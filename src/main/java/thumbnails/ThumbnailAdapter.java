/*
 * Lists a PDF's page thumbnails, either every page or only the pages in an annotated list, mapping
 * each list position to a page index. getView shows a cached bitmap at once; otherwise it queues a
 * render on one background thread, and the result comes back through the main-thread handler into
 * the cache and the view. A view's tag holds the page it currently shows, so a result only reaches
 * a view that still shows that page. A result is dropped if the producer was replaced in the
 * meantime, and setPdfProducer empties the cache.
 */
package thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evernote.pdf.views.PDFThumbnailView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger2;
import pdf.PdfProducer;
import pdflayout.ThumbnailLayoutController;

/**
 * The page thumbnails of a PDF document for a list: all pages, or only the annotated ones. Pages
 * are rendered off the main thread and kept in a small memory cache.
 */
public class ThumbnailAdapter extends BaseAdapter {

    protected static final Logger2 LOG = new Logger2(ThumbnailAdapter.class.getSimpleName(), null);
    /**
     * Thumbnail size used when the producer sets no positive size of its own.
     */
    private static final int DEFAULT_THUMBNAIL_SIZE = 256;

    protected final Context context;
    /**
     * Render results are posted here so the cache and the views are only touched on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread renders one page at a time, in the order the pages were requested.
     */
    private final ExecutorService renderer = Executors.newSingleThreadExecutor();
    /**
     * The budget is in bytes, 8 * 1024 * 1024 = 8388608, because sizeOf counts each bitmap's
     * bytes; at 4 bytes per pixel a 256x256 thumbnail takes 262144 bytes, so about 32 such
     * thumbnails fit.
     */
    private final LruCache<Integer, Bitmap> cache = new LruCache<Integer, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private PdfProducer pdfProducer;
    private boolean showAnnotatedOnly;
    /**
     * Holds a private copy, so later changes to the caller's list do not affect the count.
     */
    private List<Integer> annotatedPageList = new ArrayList<>();

    public ThumbnailAdapter(Context context) {
        this.context = context;
    }

    public void setPdfProducer(PdfProducer pdfProducer) {
        this.pdfProducer = pdfProducer;
        cache.evictAll();
        notifyDataSetChanged();
    }

    public PdfProducer getPdfProducer() {
        return pdfProducer;
    }

    public void setShowAnnotatedOnly(boolean showAnnotatedOnly) {
        this.showAnnotatedOnly = showAnnotatedOnly;
    }

    /** Indexes (0-based) of the pages that carry annotations. */
    public void setAnnotatedPageList(List<Integer> annotatedPageList) {
        this.annotatedPageList = annotatedPageList == null ? new ArrayList<Integer>() : new ArrayList<>(annotatedPageList);
    }

    @Override
    public int getCount() {
        if (pdfProducer == null) {
            return 0;
        }
        // With no producer the list is empty, even in annotated-only mode.
        return showAnnotatedOnly ? annotatedPageList.size() : pdfProducer.getPageCount();
    }

    /** The page index shown at the position. */
    @Override
    public Integer getItem(int position) {
        // In annotated-only mode the position indexes the page list: with pages [2, 5], position 1
        // shows page 5.
        return showAnnotatedOnly ? annotatedPageList.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the page index, not the position, so a page keeps its id when the filter
        // changes.
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only an ImageView is reused; any other recycled view is replaced by a new thumbnail
        // view.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : createThumbnailView(parent);
        int page = getItem(position);
        // The tag must be set before rendering starts, because the render callback compares it to
        // decide whether this view still wants the page.
        view.setTag(page);
        bindThumbnailView(view, page);
        Bitmap bitmap = cache.get(page);
        // A null bitmap clears a recycled view's old page while the new one renders.
        view.setImageBitmap(bitmap);
        if (bitmap == null) {
            render(view, page);
        }
        return view;
    }

    /** Makes the view of one thumbnail; subclasses may show more than the page image. */
    protected ImageView createThumbnailView(ViewGroup parent) {
        PDFThumbnailView view = new PDFThumbnailView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Called when a view shows another page. */
    protected void bindThumbnailView(ImageView view, int page) {
    }

    private int maxSize() {
        // Only a producer that is also a thumbnail layout controller can set the size; a size of 0
        // or less falls back to 256.
        if (pdfProducer instanceof ThumbnailLayoutController) {
            int size = ((ThumbnailLayoutController) pdfProducer).getMaxThumbnailSize();
            if (size > 0) {
                return size;
            }
        }
        return DEFAULT_THUMBNAIL_SIZE;
    }

    private void render(final ImageView view, final int page) {
        // Captures the current producer so the callback can compare it and discard the page if the
        // producer was replaced before the render finished.
        final PdfProducer producer = pdfProducer;
        final int size = maxSize();
        renderer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = producer.renderPage(page, size);
                    // A failed render, whether it returns null or throws, leaves the view empty;
                    // the next getView for that page tries again.
                    if (bitmap == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (producer != pdfProducer) {
                                return;
                            }
                            cache.put(page, bitmap);
                            // The view may have been recycled for another page while this one
                            // rendered; the page is still cached for later use.
                            if (Integer.valueOf(page).equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    LOG.error("render page " + page, e);
                }
            }
        });
    }
}
