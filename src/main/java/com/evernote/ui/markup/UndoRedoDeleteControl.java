/*
 * Builds a horizontal strip of three image buttons and keeps their state in step with a
 * CanvasModel it observes. A click changes the model, then invalidates the drawing view and
 * refreshes the buttons. Model notifications are posted to this view, so refresh runs on the
 * view's thread and not on the thread that notified. setViewState moves the observer registration
 * when the model changes, and detaching from the window removes it.
 */
package com.evernote.ui.markup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.operations.UndoableAction;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import java.util.Observable;
import java.util.Observer;

import app.canvas.CanvasModel;

/**
 * The undo / redo / delete buttons of the image markup screen. They act on the canvas model set
 * with {@link #setViewState(CanvasModel)} (its undo and redo stacks, and its selected node) and
 * redraw the drawing view set with {@link #setDrawingView}. The buttons follow the model: undo and
 * redo are enabled only while their stack has an entry, delete shows only while a node is selected.
 * Deleting goes on the undo stack, so it can be undone.
 */
public class UndoRedoDeleteControl extends LinearLayout implements Observer {

    private final ImageButton undoButton;
    private final ImageButton redoButton;
    private final ImageButton deleteButton;

    /**
     * Null until setViewState is called. Every action checks for null, so without a model the
     * buttons do nothing.
     */
    private CanvasModel model;
    private DaltetroActiveDrawingView drawingView;

    public UndoRedoDeleteControl(Context context) {
        this(context, null);
    }

    public UndoRedoDeleteControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Undo and redo share the revert icon. The description strings give screen readers a label
        // for each icon-only button.
        undoButton = addButton(context, android.R.drawable.ic_menu_revert, "Undo");
        redoButton = addButton(context, android.R.drawable.ic_menu_revert, "Redo");
        // The redo arrow is the undo arrow mirrored.
        redoButton.setScaleX(-1f);
        deleteButton = addButton(context, android.R.drawable.ic_menu_delete, "Delete");

        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the stack again even though the button is disabled when it is empty,
                // because the model can change between a notification and its posted refresh.
                if (model != null && !model.getUndoStack().isEmpty()) {
                    model.undoLastOperation();
                    redraw();
                }
            }
        });
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null && !model.getRedoStack().isEmpty()) {
                    model.redoLastOperation();
                    redraw();
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteActiveNode();
            }
        });
        // At construction there is no model yet, so undo and redo start disabled at 0.4 alpha and
        // delete starts hidden.
        refresh();
    }

    private ImageButton addButton(Context context, int icon, String description) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        // Colour 0 is fully transparent, which removes the default button background around the
        // icon.
        button.setBackgroundColor(0);
        button.setContentDescription(description);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** The view drawing the canvas; it is redrawn after each undo, redo or delete. */
    public void setDrawingView(DaltetroActiveDrawingView drawingView) {
        this.drawingView = drawingView;
    }

    /** The canvas model the buttons act on; the control follows its changes. */
    public void setViewState(CanvasModel model) {
        // Passing the same model again only refreshes the buttons, so this observer is never
        // registered twice with one model.
        if (this.model == model) {
            refresh();
            return;
        }
        // Unregisters from the previous model first, so that model's later changes no longer
        // refresh these buttons.
        if (this.model != null) {
            this.model.deleteObserver(this);
        }
        this.model = model;
        if (model != null) {
            model.addObserver(this);
        }
        refresh();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observable can notify from any thread; posting defers the button updates to this view's
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes this view from the model's observer list on detach, so the model no longer holds
        // a reference to it.
        if (model != null) {
            model.deleteObserver(this);
        }
        super.onDetachedFromWindow();
    }

    private void refresh() {
        // A null stack is treated like an empty one, which leaves its button disabled.
        boolean canUndo = model != null && model.getUndoStack() != null && !model.getUndoStack().isEmpty();
        boolean canRedo = model != null && model.getRedoStack() != null && !model.getRedoStack().isEmpty();
        boolean hasSelection = model != null && model.getActiveNode() != null;
        undoButton.setEnabled(canUndo);
        undoButton.setAlpha(canUndo ? 1f : 0.4f);
        redoButton.setEnabled(canRedo);
        redoButton.setAlpha(canRedo ? 1f : 0.4f);
        deleteButton.setVisibility(hasSelection ? VISIBLE : GONE);
    }

    private void deleteActiveNode() {
        if (model == null) {
            return;
        }
        SkitchDomNode node = model.getActiveNode();
        SkitchDomDocument document = model.getDocument();
        if (node == null || document == null) {
            return;
        }
        // The node is removed before the action is pushed, so a later undo calls unapply and adds
        // it back. removeActiveNode runs afterwards, and the refresh inside redraw then reads the
        // model's current active node.
        DeleteNodeAction action = new DeleteNodeAction(document, node);
        action.apply();
        model.addOperationToUndoStack(action);
        model.removeActiveNode();
        redraw();
    }

    private void redraw() {
        if (drawingView != null) {
            drawingView.invalidate();
        }
        refresh();
    }

    /** Removes one node from the document; undoing adds it back. */
    private static final class DeleteNodeAction implements UndoableAction {

        private static final long serialVersionUID = 1L;

        private final SkitchDomDocument document;
        private final SkitchDomNode node;

        DeleteNodeAction(SkitchDomDocument document, SkitchDomNode node) {
            this.document = document;
            this.node = node;
        }

        @Override
        public void apply() {
            document.remove(node);
        }

        @Override
        public void unapply() {
            // Checks containsNode first, so an unapply on a document that still holds the node
            // does not add it a second time.
            if (!document.containsNode(node)) {
                document.add(node);
            }
        }

        @Override
        public boolean shouldAddToBackstack() {
            return true;
        }

        @Override
        public String getAnalyticsString() {
            return "delete";
        }

        @Override
        public boolean shouldRemoveCurrentDrawingViewImmediately() {
            return false;
        }

        @Override
        public boolean shouldRemoveCurrentDrawingViewWithDelay() {
            return false;
        }

        @Override
        public boolean shouldResetToDefaultTool() {
            return false;
        }
    }
}
