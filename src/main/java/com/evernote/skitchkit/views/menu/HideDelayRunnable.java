/*
 * Collapses the container after a delay, then clears hidePending so later refreshes stop
 * scheduling further hides.
 */
package com.evernote.skitchkit.views.menu;

class HideDelayRunnable implements Runnable {

    final ToolCanvasConfigCollapsibleContainer container;
    HideDelayRunnable(ToolCanvasConfigCollapsibleContainer container) {
        this.container = container;
    }
    @Override
    public void run() {
        container.collapse();
        container.hidePending = false;
    }
}
