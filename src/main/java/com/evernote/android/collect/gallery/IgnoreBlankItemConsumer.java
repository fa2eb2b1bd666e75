/*
 * For each image it receives, records an analytics event with action ignore_item and label blank
 * through the required CollectManager instance.
 */
package com.evernote.android.collect.gallery;

import app.collect.CollectImage;
import com.evernote.android.collect.CollectManager;
import io.reactivex.functions.Consumer;
import analytics.CollectEvent;

class IgnoreBlankItemConsumer implements Consumer<CollectImage> {

    IgnoreBlankItemConsumer(final CollectGalleryFragment fragment) {
    }

    @Override
    public void accept(CollectImage image) throws Exception {
        CollectManager.requireInstance().trackEvent(new CollectEvent("ignore_item", "blank"));
    }
}
