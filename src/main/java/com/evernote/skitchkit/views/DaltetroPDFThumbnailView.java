/*
 * Thumbnail list for PDF pages with a spinner header whose entries switch the adapter between all
 * pages and annotated pages only. The adapter is used as a ThumbnailAdapter whose producer is a
 * ThumbnailLayoutController. Measuring caps the thumbnail size from the list width, and
 * setAnnotatedPageList supplies which pages count as annotated.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evernote.pdf.views.PDFThumbnailListView;
import com.obnevio.evertask.R;

import java.util.List;

import pdf.PdfProducer;

import thumbnails.ThumbnailAdapter;

import pdflayout.ThumbnailLayoutController;

public class DaltetroPDFThumbnailView extends PDFThumbnailListView
        implements AdapterView.OnItemSelectedListener {

    public DaltetroPDFThumbnailView(Context context) {
        super(context);
        initSpinner();
    }

    public DaltetroPDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpinner();
    }

    public DaltetroPDFThumbnailView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initSpinner();
    }

    private void initSpinner() {
        Spinner spinner = new Spinner(getContext());
        // Spinner entries come from the filtered_pages string array; as a header view the spinner
        // scrolls with the list.
        ArrayAdapter mAdapter = new ArrayAdapter(getContext(),
                R.layout.skchk_spinner_layout, android.R.id.text1,
                getResources().getStringArray(R.array.filtered_pages));
        spinner.setAdapter(mAdapter);

        this.addHeaderView(spinner);

        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
                               final int position, final long id) {
        final ThumbnailAdapter thumbnailAdapter = (ThumbnailAdapter) this
                .getAdapter();
        // Position 0 shows all pages and position 1 shows annotated pages only; any other position
        // leaves the flag unchanged but still refreshes the list.
        if (position == 0) {
            thumbnailAdapter.setShowAnnotatedOnly(false);
        }
        if (position == 1) {
            thumbnailAdapter.setShowAnnotatedOnly(true);
        }
        thumbnailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        final ThumbnailAdapter thumbnailAdapter = (ThumbnailAdapter) this
                .getAdapter();
        if (thumbnailAdapter != null) {
            // Uses the width from the previous pass because super.onMeasure runs afterwards; on
            // the first pass the width is 0 and so is the cap. Example: a width of 401 gives 1203
            // / 4 = 300.
            PdfProducer controller = thumbnailAdapter.getPdfProducer();
            // set max thumbnail size to be 3/4 of width of the list view
            int maxSize = (getMeasuredWidth() * 3) / 4;
            ((ThumbnailLayoutController) controller).setMaxThumbnailSize(maxSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAnnotatedPageList(List<Integer> annotatedPageList) {
        final ThumbnailAdapter thumbnailAdapter = (ThumbnailAdapter) this
                .getAdapter();
        // Nothing happens until an adapter has been set.
        if (thumbnailAdapter != null) {
            thumbnailAdapter.setAnnotatedPageList(annotatedPageList);
            thumbnailAdapter.notifyDataSetChanged();
        }
    }

}
