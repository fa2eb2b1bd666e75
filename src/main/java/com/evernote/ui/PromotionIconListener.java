package com.evernote.ui;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Glide request listener for the promotion icon; it only logs the outcome and never consumes the
 * event.
 */
class PromotionIconListener implements f2.f_2 {

    PromotionIconListener(HomeDrawerFragment.DrawerAdapter.GeneralGroupHolder holder, HomeDrawerFragment.DrawerAdapter DrawerAdapter){
    }

    @Override
    public boolean a(@Nullable GlideException exception, Object model, g2.i_2 target, boolean isFirstResource) {
        HomeDrawerFragment.logger.g("PROMOTION iconURL failed", null);
        // Returning false lets Glide carry on with its normal failure handling, such as showing
        // any error drawable.
        return false;
    }

    @Override
    public boolean e(Object resource, Object model, g2.i_2 target, p1.a_2 dataSource, boolean isFirstResource) {
        HomeDrawerFragment.logger.g("PROMOTION iconURL success", null);
        // Returning false lets Glide set the loaded resource on the target itself.
        return false;
    }
}
