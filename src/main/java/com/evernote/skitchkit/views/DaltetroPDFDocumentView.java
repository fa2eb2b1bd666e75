/*
 * Multi-page PDF annotation container that stacks a scrollable page view, an active drawing
 * overlay and a frame layout, and wires them to one shared tool state, hit detector and touch
 * manager. Viewport queries such as page index, page matrices, pan and zoom are forwarded to the
 * scroll view. Every touch is intercepted here and fed to the router, then the pinch handler, then
 * the draw handler; a touch-up while drawing finishes the stroke and notifies the touched page.
 * The touching flag turns invalidate calls into no-ops while a touch is processed. Tool-state
 * changes arrive through the Observer callback and are copied into the canvas models of the
 * on-screen pages.
 */
package com.evernote.skitchkit.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.annotation.ToolType;
import app.canvas.CanvasModel;
import app.canvas.EditorToolState;
import app.core.ThreadRegistry;
import app.util2.DocumentViewport;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.operations.OperationCreatingVisitor;
import com.evernote.skitchkit.views.active.AnnotationViewFactory2;

import hit.HitDetector;
import hit.DaltetroHitDetector;

import touch.DrawTouchHandler;
import touch.PinchGestureHandler;
import touch.TouchEventRouter;

import transform.ViewTransform;

import stamps.StampPackLoader;

import pdf.PdfProducer;

import touchmanager.TouchManager;

import pages.PageBitmapHolder;

import pdflayout.ThumbnailLayoutController;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DaltetroPDFDocumentView extends FrameLayout
        implements DocumentViewport, Observer, View.OnTouchListener {

    /**
     * Stored so update() can push it into each visible page's canvas model.
     */
    private StampPackLoader stampPackLoader;
    private DaltetroActiveDrawingView activeDrawingView;
    /**
     * True while a touch event is being dispatched or handled; both invalidate overrides skip
     * redrawing while it is set.
     */
    private boolean touching;
    private ScrollableDaltetroPDFView scrollView;
    private TouchManager touchManager;
    private TouchEventRouter touchRouter;
    private PinchGestureHandler pinchHandler;
    private HitDetector hitDetector;
    private DrawTouchHandler gestureHandler;
    private OperationCreatingVisitor operationProducer;
    /**
     * Shared editor state; this view observes it, and setState() rewires the drawing view, touch
     * manager and scroll view to a new one.
     */
    private EditorToolState toolState;
    private FrameLayout frameLayout;

    public DaltetroPDFDocumentView(final Context context) {
        super(context);
        initViews();
    }

    public DaltetroPDFDocumentView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DaltetroPDFDocumentView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Children stack in add order: scroll view at the bottom, drawing overlay above it, and
     * frameLayout added last so it sits on top. One LayoutParams object is shared by all three.
     */
    private void initViews() {
        scrollView = new ScrollableDaltetroPDFView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        scrollView.setLayoutParams(lp);
        addView(scrollView);

        frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(lp);

        // The multi-page drawing view is handed this container so it can reach the viewport
        // methods below.
        activeDrawingView = new MultiDaltetroActiveDrawingView(getContext());
        ((MultiDaltetroActiveDrawingView) activeDrawingView).setmMultiPageView(
                this);

        activeDrawingView.setLayoutParams(lp);
        AnnotationViewFactory2 annotationViewProducer = new AnnotationViewFactory2(
                activeDrawingView);
        activeDrawingView.setAnnotationViewProducer(annotationViewProducer);
        activeDrawingView.setFrameLayout(frameLayout);

        addView(activeDrawingView);

        operationProducer = new OperationCreatingVisitor(activeDrawingView);

        // This view is the operation producer's path factory; the renderer becomes its text
        // factory further down.
        operationProducer.setPathFactory(this);

        activeDrawingView.setOperationProducer(operationProducer);

        // The field has no initializer, so during construction this branch always runs and the
        // editor starts in the PAN tool.
        if (toolState == null) {
            toolState = new EditorToolState(getContext(), scrollView);
            toolState.setCurrentlySelectedTool(ToolType.PAN);
            toolState.addObserver(this);
        }

        operationProducer.setTextFactory(activeDrawingView.getRenderer());

        // Kept in a field so setReadOnly(false) can give the same detector back to the touch
        // manager.
        hitDetector = new DaltetroHitDetector();
        activeDrawingView.setHitDetector((DaltetroHitDetector) hitDetector);

        touchManager = new TouchManager();
        touchManager.setActiveDrawingView(activeDrawingView);
        touchManager.setHitDetector(hitDetector);
        touchManager.setScrollView(scrollView);
        touchManager.setDocumentView(this);

        // Both handlers and the router drive the same touch manager.
        gestureHandler = new DrawTouchHandler(getContext(), touchManager);
        pinchHandler = new PinchGestureHandler(getContext(), touchManager);
        touchRouter = new TouchEventRouter();
        touchRouter.setTouchManager(touchManager);

        // Runs last because it needs activeDrawingView and touchManager to exist; its
        // deleteObserver before addObserver leaves a single registration of this view.
        setState(toolState);
        addView(frameLayout);
    }

    // DocumentViewport calls delegated to the scroll view

    @Override
    public int pageIndexAt(float mX, float mY) {
        return scrollView.pageIndexAt(mX, mY);
    }

    @Override
    public int getPageCount() {
        return scrollView.getPageCount();
    }

    @Override
    public boolean selectAt(PointF startPoint) {
        // Returns true whenever pageIndexAt does not throw; the index is discarded, so this only
        // checks that the point falls on a page.
        if (scrollView != null) {
            try {
                scrollView.pageIndexAt(startPoint.x, startPoint.y);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public SkitchDomDocument getDocument(final int mPageIndex) {
        return scrollView.getDocument(mPageIndex);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Flag is raised around the whole dispatch so invalidations triggered by children during
        // the event are dropped, then lowered afterwards.
        touching = true;
        boolean ret = super.dispatchTouchEvent(ev);
        touching = false;
        return ret;
    }

    @Override
    public ViewTransform getPageMatrix(final int currentPage) {
        return scrollView.getPageMatrix(currentPage);
    }

    @Override
    public ViewTransform getInverseMatrix(int pageIndex) {
        // Matrix.invert leaves the target as constructed and returns false when the page matrix is
        // singular; that return value is ignored here.
        Matrix m = scrollView.getPageMatrix(pageIndex);
        ViewTransform inverse = new ViewTransform();
        m.invert(inverse);
        return inverse;
    }

    @Override
    public void panBy(final float x, final float y) {
        scrollView.panBy(x, y);
    }

    @Override
    public void zoomAt(float px, float py, float scaleX, float scaleY) {
        scrollView.zoomAt(px, py,
                scaleX, scaleY);
    }

    public void goToPage(int mPageIndex) {
        scrollView.goToPage(mPageIndex);
    }

    public void reset() {
        // Commits any pending drawing operation before stopping all registered threads.
        activeDrawingView.commitOperation();
        ThreadRegistry.getInstance().stopAll();
    }

    @Override
    public void invalidate() {
        if (!touching) {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(Rect rect) {
        if (!touching) {
            super.invalidate(rect);
        }
    }


    public DaltetroActiveDrawingView getActiveDrawingView() {
        return activeDrawingView;
    }

    public SkitchMultipageDomDocument getMultipageDocument() {
        return scrollView != null ? scrollView.getMultipageDocument() : null;
    }


    public float getZoom() {
        return scrollView.getZoom();
    }

    /**
     * Search all pages in all PDFViews and return the indexes of any that have
     * (annotated) changes.
     *
     * @return the list of page indexes with annotation
     */
    public List<Integer> getAnnotatedPages() {
        int pageCount = scrollView.getPageCount();
        List<Integer> annotatedPageIndexes = new LinkedList<Integer>();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            // Pages without a loaded document return null and are skipped; indexes are added in
            // ascending order.
            SkitchDomDocument document = getDocument(pageIndex);
            if (document != null) {
                if (document.containsAnnotations()) {
                    annotatedPageIndexes.add(pageIndex);
                }
            }
        }
        return annotatedPageIndexes;
    }

    public EditorToolState getToolState() {
        return toolState;
    }

    public TouchManager getTouchManager() {
        return touchManager;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        // While text is edited full screen, children keep the event and this view also processes
        // it; otherwise returning true routes every gesture to onTouchEvent instead of the
        // children.
        if (toolState.isEditingTextFullScreen()) {
            onTouchEvent(event);
            return false;
        }

        return true;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Screen size in the tool state is refreshed after every measure pass.
        toolState.setScreenWidthAndHeight(getMeasuredWidth(),
                getMeasuredHeight());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return onTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Until the scroll view has loaded, events are consumed and ignored.
        if (!scrollView.isLoaded()) {
            return true;
        }
        // Cleared again by dispatchTouchEvent when this handler was reached through dispatch.
        touching = true;
        
        boolean isScaling = false;
        // During full-screen text editing the router and pinch handler are skipped, so isScaling
        // stays false and the draw handler always gets the event.
        if (!toolState.isEditingTextFullScreen()) {

            touchRouter.handleTouchEvent(event);
            isScaling = pinchHandler.handleTouchEvent(event);
        }
        if (!isScaling) {
            gestureHandler.handleTouchEvent(event);
        }
        // getAction() includes pointer-index bits, so this matches a plain single-pointer up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchManager.isDrawing()) {
                activeDrawingView.finishOnTouchUp();
                float touchEventX = event.getX();
                float touchEventY = event.getY();
                // A touch-up outside every page makes pageIndexAt throw IllegalArgumentException;
                // it is ignored and no page is notified.
                try {
                    final int pageIndex = scrollView.pageIndexAt(touchEventX,
                            touchEventY);
                    scrollView.onPageTouched(pageIndex);
                } catch (IllegalArgumentException e) {
                }
            }
        }
        // Events are always reported as consumed.
        return true;
    }


    public boolean isEditingText() {
        return toolState.isEditingTextFullScreen();
    }

    public void recycleBitmaps() {
        if (scrollView == null) {
            return;
        }
        // Expects the scroll view's producer to be a ThumbnailLayoutController.
        ThumbnailLayoutController controller = (ThumbnailLayoutController )scrollView.getPdfProducer();
        if (controller != null) {
            controller.recycle();
        }
        // Recycles each page's bitmap; pages without a view, holder or bitmap are skipped.
        for (int i = 0; i < scrollView.getPageCount(); i++) {
            PDFPageView pageView = scrollView.getPageView(i);
            if (pageView != null) {
                PageBitmapHolder bitmapHolder = pageView.getBitmapHolder();
                if (bitmapHolder != null) {
                    Bitmap bmp = bitmapHolder.getBitmap();
                    if (bmp != null) {
                        bmp.recycle();
                    }
                }
            }
        }
    }

    @Override
    public void scrollBy(int i, int j) {
        scrollView.scrollBy(i, j);
    }

    public void setMultipageDocument(SkitchMultipageDomDocument multiDoc) {
        scrollView.setMultipageDocument(multiDoc);
    }

    public void setOptimizeForTranslation(boolean enabled) {
        // Enabling drops the active node and turns off drawing-view rendering; disabling turns
        // rendering back on but does not restore the node.
        if (toolState.hasActiveNode()) {
            toolState.removeActiveNode();
        }
        activeDrawingView.setRendering(!enabled);
    }

    public void setPDFProducer(PdfProducer producer) throws Exception {
        scrollView.setPdfProducer(producer);
    }

    public void setReadOnly(final boolean readOnly) {
        // Read-only mode removes the touch manager's hit detector; leaving it restores the
        // detector created in initViews.
        touchManager.setHitDetector(readOnly ? null : hitDetector);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollView.setScrollingEnabled(enabled);
        touchManager.setScrollingEnabled(enabled);
    }

    public void setStampPackLoader(final StampPackLoader stampPackLoader) {
        this.stampPackLoader = stampPackLoader;
        // The loader is always stored for update(), and pushed into the tool state and scroll view
        // when a tool state exists.
        if (toolState != null) {
            toolState.setStampPackLoader(stampPackLoader);
            scrollView.setStampPackLoader(stampPackLoader);
        }
    }

    /**
     * viewState must be non-null, since addObserver is called on it. The order is to unsubscribe
     * from the old state, subscribe to the new one, then hand it to the drawing view, the touch
     * manager and, through setMultiDaltetroView, the scroll view.
     */
    public void setState(final EditorToolState viewState) {
        if (toolState != null) {
            toolState.deleteObserver(this);
        }

        this.toolState = viewState;

        toolState.addObserver(this);
        activeDrawingView.setState(toolState);
        touchManager.setViewState(toolState);
        toolState.setMultiDaltetroView(scrollView);
    }

    public void setTouchManager(
            final TouchManager touchManager) {
        // Only replaces the field; the handlers and router built in initViews were constructed
        // with the earlier manager and are not updated here.
        this.touchManager = touchManager;
    }

    public void setZoom(float zoom) {
        scrollView.setZoom(zoom);
    }

    public void refreshDrawing() {
        activeDrawingView.startEdit();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from other observables are ignored.
        if (observable == toolState) {
            try {
                // Starts at the page under the viewport's top-left corner and walks forward,
                // copying the stamp loader and active node into each page's canvas model. The walk
                // stops after updating the first page with no visible part, so one off-screen page
                // is also updated.
                int firstIndex = scrollView.pageIndexAt(0, 0);
                int index = firstIndex;
                while (index < scrollView.getPageCount()) {
                    CanvasModel viewState = scrollView.getPageView(index).viewState;
                    viewState.setStampPackLoader(stampPackLoader);
                    if (toolState.hasActiveNode()) {
                        viewState.setActiveNode(toolState.getActiveNode());
                    } else {
                        viewState.removeActiveNode();
                    }
                    // getLocalVisibleRect overwrites this rect with the target's visible part,
                    // replacing the scroll view's hit rect.
                    Rect hitRect = new Rect();
                    scrollView.getHitRect(hitRect);
                    View target = scrollView.getPageView(index);
                    // stop at the first page that is not on screen
                    if (!target.getLocalVisibleRect(hitRect)) {
                        break;
                    }
                    index++;
                }
            } catch (IllegalArgumentException e) {
            }

            // Requests a redraw from any thread.
            postInvalidate();
        }
    }
}
