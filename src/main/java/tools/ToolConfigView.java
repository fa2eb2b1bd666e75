package tools;

import app.canvas.CanvasModel;

/**
 * A palette view of the markup editor that shows and changes the canvas's tool settings.
 */
public interface ToolConfigView {

    void setViewState(CanvasModel viewState);

    void setStateChangedListener(StateChangedListener listener);

    /** Re-reads the canvas state after a change. */
    void refreshAfterChange();

    /** The canvas's tool changed. */
    void onToolChanged();

    void collapseIfOpen();

    void show();

    void hide();
}
