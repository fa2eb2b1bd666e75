package canvasui;

import java.util.Observable;
import java.util.Observer;

import app.annotation.AnnotationColor;
import app.annotation.ToolType;
import app.canvas.CanvasModel;

/**
 * The markup tool state that outlives the screen's views: the selected tool and colour of the
 * canvas model are remembered, and given back to the model that replaces it (after the layout is
 * inflated again, e.g. on rotation). Tool-palette changes reach the observers as with
 * {@link tools.ToolState}.
 */
public class ToolState extends tools.ToolState implements Observer {

    private CanvasModel viewState;
    private ToolType selectedTool;
    private AnnotationColor selectedColor;

    /**
     * Binds the state to this model: a remembered tool and colour are applied to it first, then its
     * later changes are remembered. Null unbinds.
     */
    public void setViewState(CanvasModel model) {
        if (viewState != null) {
            viewState.deleteObserver(this);
        }
        viewState = model;
        if (model == null) {
            return;
        }
        if (selectedTool != null) {
            model.setCurrentlySelectedTool(selectedTool);
        }
        if (selectedColor != null) {
            model.setCurrentlySelectedColor(selectedColor);
        }
        remember(model);
        model.addObserver(this);
    }

    public ToolType getSelectedTool() {
        return selectedTool;
    }

    public AnnotationColor getSelectedColor() {
        return selectedColor;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == viewState) {
            remember(viewState);
        }
    }

    private void remember(CanvasModel model) {
        ToolType tool = model.getCurrentlySelectedTool();
        if (tool != null) {
            selectedTool = tool;
        }
        AnnotationColor color = model.getCurrentlySelectedColor();
        if (color != null) {
            selectedColor = color;
        }
    }
}
