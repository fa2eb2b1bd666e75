/*
 * Single-document annotation view built on a gesture overlay. It stacks a document renderer, a
 * drawing overlay, a frame layout and a contextual popup, and routes touches from the drawing
 * overlay into a single-document touch manager. The CanvasModel given to setViewState is shared
 * with all children and observed here; until one is set, touch handling returns false and
 * renderToBitmap returns null. renderToBitmap draws the document at default zoom into an RGB_565
 * bitmap sized to the document frame. The touching flag suppresses invalidation while a touch is
 * dispatched.
 */
package com.evernote.skitchkit.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.annotation.ToolType;
import app.canvas.CanvasModel;
import app.core.BitmapLoader;
import app.core.ThreadRegistry;
import app.util2.GestureListener;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;
import com.obnevio.evertask.R;

import hit.DaltetroHitDetector;

import touch.DrawTouchHandler;
import touch.PinchGestureHandler;
import touch.TouchEventRouter;

import transform.ViewTransform;

import java.util.Observable;
import java.util.Observer;

import stamps.StampPackData;

import stamps.StampPackLoaderImpl;

import touchmanager.SingleTouchManager;

public class DaltetroSingleDocumentView extends GestureOverlayView implements
        Observer, View.OnTouchListener {
    private DaltetroDocumentView documentView;
    private CanvasModel viewState;
    private DaltetroActiveDrawingView activeDrawingView;
    private TouchEventRouter inputHandler;
    private SingleTouchManager touchManager;
    private DaltetroHitDetector hitDetector;
    private PinchGestureHandler touchHandler;
    private ContextualPopupView popupView;
    private DrawTouchHandler gestureHandler;
    private GestureListener listener;
    /**
     * True while a touch is dispatched or handled; both invalidate overrides skip redrawing while
     * it is set.
     */
    private boolean touching;

    public DaltetroSingleDocumentView(Context context) {
        super(context);
        initViews();
        initTools();
    }

    public DaltetroSingleDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initTools();
    }

    public DaltetroSingleDocumentView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initTools();
    }

    private void initTools() {
        // Must run after initViews, since it reads activeDrawingView, hitDetector and popupView;
        // listener is still null here until setListener is called.
        touchManager = new SingleTouchManager();
        touchManager.setActiveDrawingView(activeDrawingView);
        touchManager.setHitDetector(hitDetector);
        touchManager.setListener(listener);
        touchManager.setPopupView(popupView);

        touchHandler = new PinchGestureHandler(getContext(), touchManager);
        gestureHandler = new DrawTouchHandler(getContext(), touchManager);
        inputHandler = new TouchEventRouter();
        inputHandler.setTouchManager(touchManager);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Add order sets the z-order: document view at the bottom, then the drawing overlay, the
        // frame layout and the popup on top.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        documentView = new DaltetroDocumentView(getContext());
        documentView.setLayoutParams(lp);
        this.addView(documentView);
        documentView.getRenderer().setSingleDocument(true);

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(lp);

        activeDrawingView = new DaltetroActiveDrawingView(getContext());
        activeDrawingView.setLayoutParams(lp);
        activeDrawingView.setFrameLayout(frameLayout);
        activeDrawingView.setDocView(this);
        this.addView(activeDrawingView);
        this.addView(frameLayout);
        // Loads the gesture library from raw resources; the overlay's own gesture trail is hidden.
        GestureLibrary gl = GestureLibraries.fromRawResource(getContext(),
                R.raw.gestures);
        gl.load();
        this.setGestureVisible(false);
        popupView = new ContextualPopupView(getContext());
        popupView.setOperationProducer(activeDrawingView.getOperationProducer());
        LayoutParams popupParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        popupView.setLayoutParams(popupParams);
        this.addView(popupView);

        hitDetector = new DaltetroHitDetector();
        activeDrawingView.setHitDetector(hitDetector);
        // Touches landing on the drawing overlay are forwarded through onTouch into onTouchEvent.
        activeDrawingView.setOnTouchListener(this);
    }

    @SuppressLint("WrongCall")
    public Bitmap renderToBitmap() {
        if (viewState == null) {
            return null;
        }
        // Resetting zoom and removing the active node change the shared state, so the selection is
        // gone after an export.
        viewState.setDefaultZoomLevel();
        viewState.removeActiveNode();
        // The frame's model rect is mapped through the model-to-view transform and truncated to
        // ints. Example: left 10.7 and right 210.2 become 10 and 210, a width of 200.
        Rect boundingRect = viewState.getDocument().getFrame().getRect();
        ViewTransform viewTransform = viewState.getModelToViewTransform();
        if (viewTransform != null) {
            RectF roundRect = new RectF(boundingRect);
            viewTransform.mapRect(roundRect);
            boundingRect.set((int) roundRect.left, (int) roundRect.top,
                    (int) roundRect.right, (int) roundRect.bottom);
        }
        int width = boundingRect.right - boundingRect.left;
        int height = boundingRect.bottom - boundingRect.top;
        Bitmap.Config config = Bitmap.Config.RGB_565;
        // A zero width or height is raised to 1 so a bitmap can still be allocated.
        Bitmap bitmap = BitmapLoader.allocateBitmap("DaltetroSingleDocumentView",
                width == 0 ? 1 : width, height == 0 ? 1 : height, config);
        Canvas canvas = new Canvas(bitmap);
        // Undoes the view translation when a transform is present.
        if (viewTransform != null) {
            // Moves the mapped frame's origin back toward the bitmap's top-left.
            canvas.translate(-viewTransform.getTranslateX(), -viewTransform.getTranslateY());
        }
        // Shifts by half the frame padding on each axis; a padding of 40 moves the drawing up and
        // left by 20.
        canvas.translate(-viewState.getFramePadding() / 2.0F,
                -viewState.getFramePadding() / 2.0F);
        // Draws the document view straight onto the bitmap canvas, which is why WrongCall is
        // suppressed.
        documentView.onDraw(canvas);
        return bitmap;
    }

    public void resetDrawing() {
        activeDrawingView.commitOperation();
        ThreadRegistry.getInstance().stopAll();
    }

    @Override
    public void invalidate() {
        if (!touching) {
            super.invalidate();
            // Also redraws the document view; the Rect variant below does not.
            if (documentView != null) {
                documentView.invalidate();
            }
        }
    }

    @Override
    public void invalidate(Rect rect) {
        if (!touching) {
            super.invalidate(rect);
        }
    }

    /** The drawing overlay (same as getActiveDrawingView). */
    public DaltetroActiveDrawingView getDrawingView() {
        return activeDrawingView;
    }

    public DaltetroActiveDrawingView getActiveDrawingView() {
        return activeDrawingView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raised around the whole dispatch so invalidations triggered by children are dropped,
        // then lowered afterwards.
        touching = true;
        boolean ret = super.dispatchTouchEvent(ev);
        touching = false;
        return ret;
    }

    public void refreshActive() {
        if (activeDrawingView != null) {
            activeDrawingView.beginNewDrawing();
        }
    }

    public void refreshDrawing() {
        activeDrawingView.startEdit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (viewState != null) {
            viewState.setScreenWidthAndHeight(getMeasuredWidth(),
                    getMeasuredHeight());
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Never intercepts; the drawing overlay hands its touches back through onTouch.
        return false;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Without a state the event is not consumed.
        if (viewState == null) {
            return false;
        }
        // The gesture overlay handles the event first; if it consumes it, the touch manager never
        // sees it.
        if (super.onTouchEvent(event)) {
            return true;
        }
        touching = true;

        inputHandler.handleTouchEvent(event);

        // The draw handler runs only when the pinch handler does not claim the event.
        if (!touchHandler.handleTouchEvent(event)) {
            gestureHandler.handleTouchEvent(event);
        }
        // A touch-up finishes the drawing, redraws the document and returns false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activeDrawingView.finishOnTouchUp();
            documentView.invalidate();
            return false;
        } else {
            // With the PAN tool, the document view is redrawn on every non-up event so it follows
            // the pan.
            if (viewState.getCurrentlySelectedTool() == ToolType.PAN) {
                documentView.invalidate();
            }
        }
        return true;
    }

    public void setDocument(SkitchDomDocument document) {
        // Requires setViewState to have been called first.
        viewState.setDocument(document);
    }

    public void setListener(final GestureListener listener) {
        this.listener = listener;
        touchManager.setListener(listener);
    }

    public void setStampRenderer(final StampPackData renderer) {
    }

    public void setViewState(final CanvasModel viewState) {
        // A non-null state is required, because setScreenWidthAndHeight is called on it
        // unconditionally; it is then shared with every child and the touch manager.
        if (this.viewState != null) {
            this.viewState.deleteObserver(this);
        }
        this.viewState = viewState;
        if (viewState != null) {
            viewState.addObserver(this);
        }
        this.viewState.setScreenWidthAndHeight(getMeasuredWidth(),
                getMeasuredHeight());
        documentView.setViewState(viewState);
        activeDrawingView.setState(viewState);
        touchManager.setViewState(viewState);
        popupView.setViewState(viewState);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Sets the popup's stamp renderer on the first notification from the state while the popup
        // has none; the state's loader is used as a StampPackLoaderImpl.
        if (observable == viewState && popupView.getStampRenderer() == null) {
            popupView.setStampRenderer(((StampPackLoaderImpl) viewState
                    .getStampPackLoader()).getStampRenderer());
        }
    }
}
