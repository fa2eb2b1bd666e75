/*
 * Overlays a single delete button on the canvas and keeps it above the canvas state's active node.
 * It observes the CanvasModel given to setViewState. Each notification posts refresh to the view's
 * thread, and refresh either hides the button or measures it and positions it by translation over
 * the node's view-space bounds. Pressing the button removes the active node from the state and
 * applies the operation the producer builds for it, pushing that operation onto the undo stack
 * when the operation asks. Deletion does nothing until both setViewState and setOperationProducer
 * have been called.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.operations.UndoableAction;
import com.obnevio.evertask.R;

import java.util.Observable;
import java.util.Observer;

import app.canvas.CanvasModel;
import stamps.StampPackData;

/**
 * A small action bubble shown above the canvas's active (selected) node, offering to delete it.
 * Follows the canvas state: it appears when a node becomes active, moves with zoom and pan, and
 * hides when nothing is selected or text is being edited full screen.
 */
public class ContextualPopupView extends FrameLayout implements Observer {

    /**
     * The observed model; setViewState moves the observer registration when this changes.
     */
    private CanvasModel viewState;
    private OperationVisitor operationProducer;
    /**
     * Only stored and returned here.
     */
    private StampPackData stampRenderer;
    private final TextView deleteButton;

    public ContextualPopupView(Context context) {
        this(context, null);
    }

    public ContextualPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        deleteButton = new TextView(context);
        deleteButton.setText(R.string.delete);
        deleteButton.setTextColor(Color.WHITE);
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 10 dp of padding at the sides and 5 dp at the top and bottom.
        int pad = dp(10);
        deleteButton.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE0333333);
        bg.setCornerRadius(dp(6));
        deleteButton.setBackground(bg);
        deleteButton.setGravity(Gravity.CENTER);
        // Hidden until refresh finds a node to show it over.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteActiveNode();
            }
        });
        // Wrap-content lets refresh measure the button at its natural size.
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The overlay itself never takes touches; only the button does.
        setClickable(false);
    }

    private int dp(int value) {
        // Converts with the display density and truncates to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOperationProducer(OperationVisitor operationProducer) {
        this.operationProducer = operationProducer;
    }

    public StampPackData getStampRenderer() {
        return stampRenderer;
    }

    public void setStampRenderer(StampPackData stampRenderer) {
        this.stampRenderer = stampRenderer;
    }

    public void setViewState(CanvasModel viewState) {
        // The old model is unregistered first, so its changes stop moving the button.
        if (this.viewState != null) {
            this.viewState.deleteObserver(this);
        }
        this.viewState = viewState;
        if (viewState != null) {
            viewState.addObserver(this);
        }
        // Refreshing at once shows the new state without waiting for a notification.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops observing once the view leaves the window.
        if (viewState != null) {
            viewState.deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == viewState) {
            // Observable notifies on whichever thread changed the model, so the update is posted
            // to the view's thread before views are touched.
            post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    private void deleteActiveNode() {
        // Does nothing unless a model, a producer and an active node are all present.
        if (viewState == null || operationProducer == null || !viewState.hasActiveNode()) {
            return;
        }
        // The node is fetched and the operation built before removeActiveNode is called.
        SkitchDomNode node = viewState.getActiveNode();
        UndoableAction operation = operationProducer.createOperation(node);
        viewState.removeActiveNode();
        // With a null operation the node is still removed from the active state, but nothing is
        // applied or pushed.
        if (operation != null) {
            operation.apply();
            if (operation.shouldAddToBackstack()) {
                viewState.addOperationToUndoStack(operation);
            }
        }
        // Refreshed directly, without waiting for an observer notification.
        refresh();
    }

    /** Shows the bubble above the active node's bounds, or hides it. */
    private void refresh() {
        SkitchDomNode node = viewState != null ? viewState.getActiveNode() : null;
        // The button is hidden when there is no active node, during full-screen text editing, or
        // when modelBounds knows no bounds for the node.
        RectF bounds = node != null && !viewState.isEditingTextFullScreen() ? modelBounds(node) : null;
        if (bounds == null) {
            deleteButton.setVisibility(View.GONE);
            return;
        }
        if (viewState.getModelToViewTransform() != null) {
            // Bounds are computed in model space and mapped into view space; without a transform
            // they are used as they are.
            viewState.getModelToViewTransform().mapRect(bounds);
        }
        deleteButton.setVisibility(View.VISIBLE);
        // An unspecified measure gives the button's natural size even before any layout pass.
        deleteButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int w = deleteButton.getMeasuredWidth();
        int h = deleteButton.getMeasuredHeight();
        // With bounds centre x 200 and top 100, an 80x30 button and a density of 1, x is 160 and y
        // is 62; a top of 20 would give y = -18, so the button goes 8 dp below the bottom instead.
        float x = bounds.centerX() - w / 2f;
        float y = bounds.top - h - dp(8);
        if (y < 0) {
            y = bounds.bottom + dp(8);
        }
        // Clamps x into 0 to (width - w); when the view is narrower than the button, the inner max
        // pins it to 0.
        x = Math.max(0, Math.min(x, Math.max(0, getWidth() - w)));
        deleteButton.setTranslationX(x);
        deleteButton.setTranslationY(y);
    }

    private static RectF modelBounds(SkitchDomNode node) {
        // Node types are tried in order. A vector uses its exact path bounds, while stamps and
        // bitmaps use their frames.
        if (node instanceof SkitchDomVector && ((SkitchDomVector) node).getAndroidPath() != null) {
            RectF rect = new RectF();
            ((SkitchDomVector) node).getAndroidPath().computeBounds(rect, true);
            return rect;
        }
        if (node instanceof SkitchDomStamp && ((SkitchDomStamp) node).getFrame() != null) {
            return ((SkitchDomStamp) node).getFrame().getRectF();
        }
        if (node instanceof SkitchDomBitmap && ((SkitchDomBitmap) node).getFrame() != null) {
            return ((SkitchDomBitmap) node).getFrame().getRectF();
        }
        if (node instanceof SkitchDomText && ((SkitchDomText) node).getOrigin() != null) {
            SkitchDomPoint o = ((SkitchDomText) node).getOrigin();
            // Text gets a 1x1 box at its origin, so the button is centred over where the text
            // starts.
            return new RectF(o.getX(), o.getY(), o.getX() + 1, o.getY() + 1);
        }
        return null;
    }
}
