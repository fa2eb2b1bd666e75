/*
 * An ImageView for one rendered PDF page. Each of its constructors sets it to scale the whole
 * image into the view, centred, and to let the view's bounds follow the image's aspect ratio.
 */
package com.evernote.pdf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the rendered image of one PDF page, scaled to fit the view.
 */
public class PDFThumbnailView extends ImageView {

    public PDFThumbnailView(Context context) {
        super(context);
        init();
    }

    public PDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
