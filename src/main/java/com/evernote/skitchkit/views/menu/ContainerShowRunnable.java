/*
 * Deferred setup that finishes a collapsible container once its dots can be measured. It measures
 * the dots, picks the first dot as current when none is set, and records that dot's position. It
 * then lays the menu out, wires touch handling and refreshes the dots. Finally it fades the
 * container in if it is visible.
 */
package com.evernote.skitchkit.views.menu;

import android.view.View;

class ContainerShowRunnable implements Runnable {

    final CanvasConfigCollapsibleContainer container;
    ContainerShowRunnable(CanvasConfigCollapsibleContainer container) {
        this.container = container;
    }
    @Override
    public void run() {
        container.measureDotViews();

        // Falls back to the first entry of dotViews, so that list must be non-empty here or get(0)
        // throws.
        if(container.getCurrentDotView() == null) {
            container.setCurrentDotView(container.dotViews.get(0));
        }
        container.currentDotX = container.getCurrentDotView().getX();
        container.currentDotY = container.getCurrentDotView().getY();
        CanvasConfigCollapsibleContainer.initDotPositions(container);
        container.layoutMenu();

        container.setOnTouchListener(container);
        container.onToolChanged();
        container.refreshDotViews();
        CanvasConfigCollapsibleContainer.finishSetup(container);
        if(container.getVisibility() == View.VISIBLE) {
            container.setAlpha(0f);
            container.animate()
                    .alpha(1f)
                    .setDuration(200L).start();
        }
    }
}
