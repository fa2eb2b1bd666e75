/*
 * Fills page thumbnails from the multipage document set on it. createThumbnailView makes a
 * SkitchedPDFThumbnailView, and bindThumbnailView gives it the document's page at the index.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.views.pdf.SkitchedPDFThumbnailView;

import thumbnails.ThumbnailAdapter;

/**
 * Page thumbnails of an annotated PDF: each page image with the page's annotations drawn over it.
 */
public class PDFThumbnailListAdapter extends ThumbnailAdapter {

    private SkitchMultipageDomDocument multipageDocument;

    public PDFThumbnailListAdapter(Context context) {
        super(context);
    }

    public void setMultipageDocument(SkitchMultipageDomDocument multipageDocument) {
        this.multipageDocument = multipageDocument;
        // Notifying makes the list rebind its thumbnails, so they show the new document's pages.
        notifyDataSetChanged();
    }

    @Override
    protected ImageView createThumbnailView(ViewGroup parent) {
        SkitchedPDFThumbnailView view = new SkitchedPDFThumbnailView(context);
        // The layout params span the list's width and take the view's own height.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void bindThumbnailView(ImageView view, int page) {
        // Views of any other ImageView type are left as they are.
        if (view instanceof SkitchedPDFThumbnailView) {
            SkitchedPDFThumbnailView thumbnail = (SkitchedPDFThumbnailView) view;
            // With no document, or an index at or past the page count, the view gets null, so it
            // shows no page instead of one set earlier.
            if (multipageDocument != null && page < multipageDocument.getNumberOfPages()) {
                thumbnail.setDocument(multipageDocument.getPage(page));
            } else {
                thumbnail.setDocument(null);
            }
        }
    }
}
