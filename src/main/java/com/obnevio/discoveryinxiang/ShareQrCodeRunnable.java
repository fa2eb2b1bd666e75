package com.obnevio.discoveryinxiang;

import android.graphics.BitmapFactory;

import nl.ShareDispatcher;

public final class ShareQrCodeRunnable implements Runnable {
    public final ShareUserHomePageActivity activity;

    public ShareQrCodeRunnable(ShareUserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // All fields are read through the activity, so this runnable holds no state of its own.
        byte[] qrCode = activity.shareInfo.getWxQrCode();
        if (qrCode == null || qrCode.length == 0) {
            return;
        }
        // 将二维码字节数组解码成Bitmap
        activity.cardSnapshot = BitmapFactory.decodeByteArray(qrCode, 0, qrCode.length);
        // The card is only rendered and shared once a share channel waits for the mini-app code.
        // Otherwise only the bitmap is stored.
        if (activity.shareChannel != null) {
            activity.renderShareCard(true);
            ShareDispatcher.getInstance().share(activity, activity.shareChannel, activity.shareInfo);
            // Clearing it leaves no share channel chosen after the card is shared.
            activity.shareChannel = null;
        }
    }
}
