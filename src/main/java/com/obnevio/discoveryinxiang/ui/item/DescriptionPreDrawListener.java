/*
 * Sets how many lines a search result's description may use once the title has been laid out. The
 * title and description then share three lines based on the title's real line count.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.ViewTreeObserver;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;

class DescriptionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PublicNoteViewHolder holder;
    final NoteFeedsItem item;
    final SearchResultNoteInfo info;

    DescriptionPreDrawListener(PublicNoteViewHolder holder, NoteFeedsItem item, SearchResultNoteInfo info) {
        this.holder = holder;
        this.item = item;
        this.info = info;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first so it runs once per bind, and returning true lets the
        // current frame draw.
        holder.titleView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!TextUtils.isEmpty(item.description)) {
            // Example: a title laid out on two lines leaves the description 3 - 2 = 1 line.
            holder.descriptionView.setMaxLines(3 - holder.titleView.getLineCount());
            holder.descriptionView.setText(info.getSpannedDescription());
        } else {
            holder.descriptionView.setText("");
        }
        return true;
    }
}
