/*
 * Runs one install attempt on its own thread. It looks up the app's PRODUCT_URI with the
 * RELEASE-then-BASE fallback and optionally rewrites it through a UrlFilter. It then opens the url
 * or falls back to AppInstaller.downloadDirectly.
 */
package com.evernote.common.util;

import android.content.Context;
import android.text.TextUtils;

import buildinfo.BuildInfo;
import logging.Logger2;
import lookup.UrlFilter;

class InstallAppThread extends Thread {
    final AppInstaller.EvernoteApp app;
    final Context context;
    final UrlFilter urlFilter;

    InstallAppThread(final AppInstaller.EvernoteApp app, final Context context, final UrlFilter urlFilter) {
        this.app = app;
        this.context = context;
        this.urlFilter = urlFilter;
    }

    @Override
    public void run() {
        final AppInstaller.EvernoteApp appToInstall = app;
        Logger2.info(new StringBuilder().append("installApp app=").append(appToInstall.toString()).toString());
        final String productUrl = AppInstaller.findAppUrl(context, appToInstall, BuildInfo.PropKey.PRODUCT_URI);
        String finalProductUrl = productUrl;
        // A filtered result that is null or empty sends the install to direct download, just as a
        // missing url does.
        if(urlFilter != null) {
            finalProductUrl = urlFilter.filter(productUrl);
        }

        if(!TextUtils.isEmpty(finalProductUrl)) {
            AppInstaller.sendViewIntent(context, finalProductUrl);
        } else {
            AppInstaller.downloadDirectly(context, appToInstall);
        }
    }
}
