/*
 * Toolbar arrow click handler that scrolls the toolbar fully to one end based on scrollDirection.
 * It then disables the arrow for 300 ms to stop repeated clicks.
 */
package com.evernote.ui;

import android.view.View;

class ToolbarArrowClickListener implements View.OnClickListener {
	ToolbarArrowClickListener(NoteEditorToolbar toolbar) {
		super();
		this.toolbar = toolbar;
	}

	final NoteEditorToolbar toolbar;

	@Override
	public void onClick(final View view) {
		int val;
		// scrollDirection -1 scrolls left and 1 scrolls right; any other value means there is
		// nothing to scroll, so the arrow is hidden.
		if (this.toolbar.scrollDirection == -1) {
			val = View.FOCUS_LEFT;
		} else if (this.toolbar.scrollDirection == 1) {
			val = View.FOCUS_RIGHT;
		} else {
			NoteEditorToolbar.LOGGER.error("mArrowView clicked when the scroll view is unscrollable", null);
			this.toolbar.arrowView.setVisibility(View.GONE);
			return;
		}

		this.toolbar.scrollView.fullScroll(val);
		// Keep the arrow disabled until the delayed runnable re-enables it
		this.toolbar.arrowView.setEnabled(false);
		// postDelayed takes milliseconds, so enableArrowRunnable runs about 300 ms later.
		this.toolbar.arrowView.postDelayed(this.toolbar.enableArrowRunnable, 300);
	}
}
