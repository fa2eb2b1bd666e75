/*
 * Material dialog with an extra cover area at the top, inflated from a ViewStub after the base
 * layout is in place. Subclasses then colour the cover, load a raw-resource image into it, or set
 * the image width. The cover setters assume the layout contained the stub, because the container
 * and image fields stay null otherwise.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import logging.Logger2;

public abstract class MaterialLargeDialogActivity extends MaterialDialogActivity {

    protected static final Logger2 LOG = Logger2.getLogger(MaterialLargeDialogActivity.class);

    protected ViewStub coverStub;
    protected FrameLayout coverContainer;
    protected SvgImageView coverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the base onCreate inflates the layout that holds the cover stub.
        super.onCreate(savedInstanceState);

        coverStub = (ViewStub) findViewById(R.id.dialog_cover_stub);
        if (coverStub != null) {
            coverContainer = (FrameLayout) coverStub.inflate();
            coverImage = (SvgImageView) coverContainer.findViewById(R.id.dialog_cover_image);
            ImageView builtInSvgView = (ImageView) coverContainer.findViewById(R.id.dialog_cover_image_iv);
            // A ViewStub can only be inflated once, so the reference is dropped after inflation.
            coverStub = null;
        }
    }

    protected void setCoverBackground(int color) {
        coverContainer.setBackgroundColor(color);
        // The container gets a plain colour first, then a background with 4dp rounded top corners
        // in the same colour.
        ViewUtils.setTopRoundedBackground(coverContainer, color, DisplayUtils.dpToPx(4.0f));
    }

    protected void setCoverImage(int resourceId) {
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setRawResourceId(resourceId);
    }

    /**
     * Sets the width in pixels on the image's current layout params. If the view has no params
     * yet, it logs an error and leaves the width unchanged.
     */
    protected void setCoverWidth(int width) {
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
        } else {
            LOG.error("Unable to set dialog cover image width as layout param is null", null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_large_dialog_layout;
    }
}
