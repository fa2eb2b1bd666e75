package canvasui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.skitchkit.views.menu.ToolCanvasConfigCollapsibleContainer;

import app.canvas.CanvasModel;

/**
 * The markup screen's tool bar (tools, colours, stamps: a {@link ToolCanvasConfigCollapsibleContainer})
 * laid over the bottom of the activity's content. A new one is made each time the screen inflates
 * its layout.
 */
public class CanvasToolbar {

    private final CanvasListener listener;
    private final ToolCanvasConfigCollapsibleContainer container;

    /**
     * @param readOnly a read-only document: the bar stays hidden and the pan tool is selected.
     */
    public CanvasToolbar(Activity activity, CanvasListener listener, boolean readOnly) {
        this.listener = listener;
        this.container = new ToolCanvasConfigCollapsibleContainer(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        activity.addContentView(container, params);
        if (readOnly) {
            container.setToReadOnlyMode();
        }
    }

    /** Palette changes are reported to this state. */
    public void setToolState(ToolState toolState) {
        container.setStateChangedListener(toolState);
    }

    /** The canvas model whose tool and colour the bar shows and changes. */
    public void setViewState(CanvasModel viewState) {
        container.setViewState(viewState);
    }

    public void show() {
        container.show();
        if (listener != null) {
            listener.onToolbarShown(container);
        }
    }

    public void hide() {
        container.hide();
        if (listener != null) {
            listener.onToolbarHidden(container);
        }
    }

    /** Closes an open palette. */
    public void collapse() {
        container.collapseIfOpen();
    }

    public ToolCanvasConfigCollapsibleContainer getContainer() {
        return container;
    }
}
