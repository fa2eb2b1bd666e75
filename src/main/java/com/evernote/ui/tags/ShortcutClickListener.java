/*
 * Click handler for a tag row's shortcut icon. It looks the tag up in the default account's
 * shortcut map, then adds or removes the shortcut through the adapter's fragment and recolors the
 * icon to match the new state.
 */
package com.evernote.ui.tags;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.evernote.android.room.types.ItemType;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import java.util.Map;

class ShortcutClickListener implements View.OnClickListener {
    final TagsListAdapter owner;
    final TagsListAdapter.TagViewHolder item;
    final ImageView imageView;
    ShortcutClickListener(TagsListAdapter adapter, TagsListAdapter.TagViewHolder holder, ImageView view) {
        owner = adapter;
        item = holder;
        imageView = view;
    }

    /**
     * Toggles the tag's shortcut and tints the shortcut icon accordingly.
     */
    @Override
    public void onClick(View view) {
        // Shortcut keys join the item type value and the tag GUID with an underscore, and the map
        // lookup below depends on that form.
        String key = ItemType.TAG.getValue() + "_" + this.item.tagGuid;
        Map<String, Boolean> favoriteItems = AppComponents.accountManager().getDefaultAccount().shortcuts().getShortcutMap();
        ImageView imageButton = this.imageView;
        imageButton.setImageResource(R.drawable.redesign_vd_action_shortcut);
        int color;
        if (favoriteItems.containsKey(key)) {
            owner.fragment.removeShortcut(item);
            color = imageView.getContext().getResources().getColor(R.color.transparent);
        } else {
            owner.fragment.addShortcut(item);
            color = imageView.getContext().getResources().getColor(R.color.redesign_color_green);
        }
        // With SRC_ATOP, a transparent filter leaves the drawable's own colors, while green covers
        // its opaque pixels.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
