/*
 * Handles a tap on a tag row by reading the tag text from the row's ViewHolder, then selecting it,
 * adding it or showing a too-many-tags toast.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

class TagItemClickListener implements AdapterView.OnItemClickListener {
    TagItemClickListener(TagEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        TagSelectAdapter.ViewHolder holder = (TagSelectAdapter.ViewHolder)view.getTag();
        String tag = holder.text.getText().toString();
        // A tag the selector's dialog can select is selected. Otherwise it is added only if the
        // fragment has tag capacity, else the toast appears. Input is dismissed in all three
        // cases.
        if (fragment.selector.dialog.canSelectTag(tag)) {
            fragment.selectTag(tag);
        } else if (fragment.hasTagCapacity()) {
            fragment.addTag(tag);
        } else {
            ToastUtils.showShortMessage(R.string.too_many_tags_on_note);
        }
        fragment.dismissInput();
    }

    final TagEditDialogFragment fragment;
}
