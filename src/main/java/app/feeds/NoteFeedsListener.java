/*
 * Callback interface that receives NoteFeedsItem objects one at a time.
 */
package app.feeds;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

/**
 * callback listener
 */
public interface NoteFeedsListener {

    void onNoteFeedsItem(NoteFeedsItem item);
}
