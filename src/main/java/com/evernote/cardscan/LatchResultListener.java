/*
 * Download callback for a contact scan. When the result code is 20, it stores the Uri given at
 * construction as the task's saved profile Uri. It always counts the latch down, so a waiting
 * thread resumes even when the download fails.
 */
package com.evernote.cardscan;

import android.net.Uri;

import app.download.DownloadListener2;

import java.util.concurrent.CountDownLatch;

class LatchResultListener implements DownloadListener2 {
    LatchResultListener(MagicCardscanActivity.ContactScanTask contactScanTask, Uri uri2,
			CountDownLatch latch2) {
		this.owner = contactScanTask;
		this.uri = uri2;
		this.latch = latch2;
	}
	
	final MagicCardscanActivity.ContactScanTask owner;
	final Uri uri;
	final CountDownLatch latch;
	
	@Override
	public void onComplete(Uri url, int result, Object userData, long duration, Object[] extraData) {
		if (result == 20) {
		  owner.savedProfileUri = uri;
		}
		latch.countDown();
	}
}
