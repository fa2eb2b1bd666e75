/*
 * Loads an account avatar into a drawer header once its URL is known: Glide builds a drawable
 * request for the holder's mainAvatar view, applies the stored RequestOptions and loads the URL
 * into that same view.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obnevio.discoveryinxiang.util.UserProfileManager;

import com.bumptech.glide.request.RequestOptions;

class DrawerImageCallback implements UserProfileManager.AvatarListener {
    final HomeDrawerFragment.DrawerAdapter.AccountGroupHolder holder;
    final RequestOptions target;

    DrawerImageCallback(HomeDrawerFragment.DrawerAdapter daa, HomeDrawerFragment.DrawerAdapter.AccountGroupHolder accountgroupholder, RequestOptions options) {
        holder = accountgroupholder;
        target = options;
    }

    @Override
    public void onAvatarUrlReady(String s) {
        RequestBuilder<Drawable> g = Glide.with(holder.mainAvatar).asDrawable();
        g.load(s);
        g.apply(target).into(holder.mainAvatar);
    }
}
