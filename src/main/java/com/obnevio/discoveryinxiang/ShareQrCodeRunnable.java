package com.obnevio.discoveryinxiang;

import android.graphics.BitmapFactory;

import com.obnevio.discoveryinxiang.ui.ScrollShareView;

public final class ShareQrCodeRunnable implements Runnable {
    public final ShareUserHomePageActivity.ShareCardTask shareCardTask;

    public ShareQrCodeRunnable(ShareUserHomePageActivity.ShareCardTask shareCardTask) {
        this.shareCardTask = shareCardTask;
    }

    @Override
    public final void run() {
        ShareUserHomePageActivity.ShareCardTask shareCardTask = this.shareCardTask;
        // All fields are read through the task's activity, so this runnable holds no state of its
        // own.
        ShareUserHomePageActivity shareUserHomePageActivity = shareCardTask.activity;
        // 将二维码字节数组解码成Bitmap
        shareUserHomePageActivity.qrCodeBitmap = BitmapFactory.decodeByteArray(shareUserHomePageActivity.homePageInfo.getWxQrCode(), 0, shareCardTask.activity.homePageInfo.getWxQrCode().length);
        // The card is only rendered and bound once share data exists. Otherwise only the bitmap is
        // stored.
        if (shareCardTask.activity.shareData != null) {
            shareCardTask.activity.renderShareCard(true);
            ScrollShareView scrollShareView = shareCardTask.activity.scrollShareView;
            ShareUserHomePageActivity activity = shareCardTask.activity;
            scrollShareView.bindShareCard(activity, activity.homePageInfo, shareCardTask.activity.shareData);
            // Passing null here leaves no share channel chosen after the card is rebound.
            shareCardTask.activity.setShareChannel(null);
        }
    }
}
