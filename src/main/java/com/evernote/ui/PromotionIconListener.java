/*
 * Glide listener for the drawer's promotion icon that only logs whether the load failed or
 * succeeded.
 */
package com.evernote.ui;

import androidx.annotation.Nullable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class PromotionIconListener implements RequestListener<Drawable> {

    PromotionIconListener(HomeDrawerFragment.DrawerAdapter.GeneralGroupHolder holder, HomeDrawerFragment.DrawerAdapter DrawerAdapter){
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        HomeDrawerFragment.logger.g("PROMOTION iconURL failed", null);
        // Returning false lets Glide carry on with its normal failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        HomeDrawerFragment.logger.g("PROMOTION iconURL success", null);
        // Returning false here lets Glide set the loaded drawable on the target as usual.
        return false;
    }
}
