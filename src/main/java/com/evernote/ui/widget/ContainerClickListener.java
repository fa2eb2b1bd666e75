/*
 * Click listener tied to one EditTextContainerView: each click on any view it is set on calls that
 * container's handleClick, whichever view was clicked.
 */
package com.evernote.ui.widget;

import android.view.View;

/**
 * Forwards clicks to the container view.
 */

class ContainerClickListener implements View.OnClickListener {

    final EditTextContainerView container;

    ContainerClickListener(final EditTextContainerView container) {
        this.container = container;
    }

    @Override
    public void onClick(final View v) {
        container.handleClick();
    }
}
