/*
 * Toggles a footer content view between visible and GONE on each click. It swaps the drawable on
 * the arrow's right side to match: up while the content is shown, down while it is hidden.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.evertask.R;

class ToggleArrowClickListener implements android.view.View.OnClickListener {

    private final View content;
    private final TextView arrow;

    ToggleArrowClickListener(YXQzoneDialogBuilder yxQzoneDialogBuilder, View footContent, TextView textArrow) {
        this.content = footContent;
        this.arrow = textArrow;
    }

    @Override
    public void onClick(View view) {
        //show or hide the second contnt
        if (content.getVisibility() == View.VISIBLE) {
            content.setVisibility(View.GONE);
            arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_down, 0);
        } else {
            content.setVisibility(View.VISIBLE);
            arrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qzone_arrow_up, 0);
        }
    }
}
