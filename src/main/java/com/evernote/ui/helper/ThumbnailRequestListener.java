/*
 * Glide request listener whose two callbacks both return false, so Glide itself goes on to set the
 * loaded image or the failure handling on the target.
 */
package com.evernote.ui.helper;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.ui.HomeDrawerFragment;

/**
 * Request listener that leaves both the loaded and the failed case to Glide's default handling.
 */
class ThumbnailRequestListener implements RequestListener {

    /**
     * The adapter argument is not kept.
     */
    ThumbnailRequestListener(HomeDrawerFragment.DrawerAdapter promotionAdapter) {
    }


    /**
     * Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onResourceReady(Object resource, Object model, Target t, DataSource dataSource, boolean first) {
        Drawable drawable = (Drawable) resource;
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target t, boolean first) {
        return false;
    }
}
