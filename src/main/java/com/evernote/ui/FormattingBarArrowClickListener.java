/*
 * Scrolls the formatting bar's scroll view all the way to one edge when its arrow is clicked. The
 * bar's scrollDirection picks the edge: -1 scrolls left and 1 scrolls right. Any other value hides
 * the arrow instead.
 */
package com.evernote.ui;

import android.view.View;

class FormattingBarArrowClickListener implements View.OnClickListener
{
    final FormattingBar formattingBar;

    FormattingBarArrowClickListener(FormattingBar formattingBar) {
        this.formattingBar = formattingBar;
    }

    @Override
    public void onClick(View v) {
        int direction = 0;
        if (formattingBar.scrollDirection == -1) {
            direction = View.FOCUS_LEFT;
        } else if (formattingBar.scrollDirection == 1) {
            direction = View.FOCUS_RIGHT;
        } else {
            FormattingBar.LOG.error("mArrowView clicked when the scroll view is unscrollable", null);
            // It should not happen, but hide the arrow anyway.
            formattingBar.arrow.setVisibility(View.GONE);
            return;
        }

        // fullScroll jumps to the start or end edge, not by one page.
        formattingBar.scrollView.fullScroll(direction);
        // Disable the arrow briefly; a delayed runnable enables it again.
        formattingBar.arrow.setEnabled(false);
        // The arrow stays disabled until the bar's runnable runs 300 ms later, which blocks
        // repeated clicks during the scroll.
        formattingBar.arrow.postDelayed(formattingBar.enableArrowRunnable, 300L);
    }
}
