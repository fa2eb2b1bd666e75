/*
 * Adds a tapped tag to the tag edit dialog and refreshes the list, or shows a too-many-tags toast
 * when canAddTag refuses.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

class TagSelectItemListener implements AdapterView.OnItemClickListener {
  final TagEditDialogFragment fragment;

  TagSelectItemListener(TagEditDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (parent != null) {
      Object obj = parent.getItemAtPosition(position);
      // Items are turned into strings, and null items are ignored.
      String tag = obj == null ? null : obj.toString();
      if (tag != null) {
        if (this.fragment.canAddTag()) {
          this.fragment.addTag(tag);
          this.fragment.refreshTagList();
        } else {
          ToastUtils.showShortMessage(R.string.too_many_tags_on_note);
        }

        // The input is cleared whether the tag was added or refused.
        this.fragment.tagInput.setText("");
      }
    }
  }
}
