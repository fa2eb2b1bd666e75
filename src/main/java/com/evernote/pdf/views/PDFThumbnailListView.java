package com.evernote.pdf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import pdf.PdfProducer;
import thumbnails.ThumbnailAdapter;

/**
 * A list of the page thumbnails of a PDF document. getAdapter answers the thumbnail adapter
 * itself, also when header views are added.
 */
public class PDFThumbnailListView extends ListView {

    public PDFThumbnailListView(Context context) {
        super(context);
    }

    public PDFThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFThumbnailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the pages of the document the producer renders. */
    public void setPdfProducer(PdfProducer pdfProducer) throws Exception {
        ThumbnailAdapter adapter = new ThumbnailAdapter(getContext());
        adapter.setPdfProducer(pdfProducer);
        setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        ListAdapter adapter = super.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }
}
