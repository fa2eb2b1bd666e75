/*
 * Runnable that, when run, clears the given drawing view's pending drawing by passing null.
 */
package com.evernote.skitchkit.views;

class ActiveDrawingTask implements Runnable {
    final DaltetroActiveDrawingView view;

    ActiveDrawingTask(DaltetroActiveDrawingView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setPendingDrawing(null);
    }
}
