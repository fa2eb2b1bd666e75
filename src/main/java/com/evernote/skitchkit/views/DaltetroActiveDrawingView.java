/*
 * Draws and drives in-progress markup on top of a document: the model's active node, the current
 * ActiveDrawing tool, and a pending drawing that stays visible briefly after it stops being
 * current. Tap, drag and scale callbacks create or switch the current drawing through the
 * annotation and translate producers, feed it touch input, and end it through commitOperation.
 * commitOperation turns the drawing into an UndoableAction, applies it and may push it onto the
 * CanvasModel undo stack. The view observes the CanvasModel to keep the renderer's view transform
 * current and to keep redrawing while something transient is shown. setHitDetector has to be
 * called before setState whenever the model has a stamp pack loader, because setState hands stamp
 * data to the hit detector.
 */
package com.evernote.skitchkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.canvas.CanvasModel;
import app.util2.GestureListener;

import logging.Logger2;

import com.evernote.database.dao.DimensionUtil;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.ActiveOperationProducer;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.operations.UndoableAction;
import com.evernote.skitchkit.views.active.ActiveDrawing;
import com.evernote.skitchkit.views.active.ActiveElement;
import com.evernote.skitchkit.views.active.ActiveNodeDrawing;
import com.evernote.skitchkit.views.active.ActiveSelectionTool;
import com.evernote.skitchkit.views.active.AnnotationViewFactory;
import com.evernote.skitchkit.views.active.AnnotationViewProducer;
import com.evernote.skitchkit.views.active.OwnedDrawing;
import com.evernote.skitchkit.views.active.TextTool;
import com.evernote.skitchkit.views.active.TranslateViewProducer;
import com.obnevio.evertask.R;

import hit.HitDetector;
import hit.DaltetroHitDetector;

import scaling.ScaleGesture;

import graphics.StrokePaint;
import transform.ViewTransform;

import java.util.Observable;
import java.util.Observer;

import stamps.StampPackLoader;

import stamps.StampPackLoaderImpl;

import render.ActiveRenderer;
import render.CanvasRenderer;
import render.RenderDelegate;
import render.SkitchDocumentRenderer;

public class DaltetroActiveDrawingView extends View implements Observer, GestureListener, OwnedDrawing.OwnerListener {

    /**
     * Shared model that holds the document, active node, current tool and undo stack; it stays
     * null until setState is called.
     */
    private CanvasModel viewState;
    /**
     * Tool that receives touch input; it is replaced through setCurrentDrawing, which holds
     * drawingLock while doing so.
     */
    private ActiveDrawing currentDrawing;

    private ActiveRenderer renderer;
    private StrokePaint paint;
    private OperationVisitor operationProducer;
    private HitDetector hitDetector;

    private AnnotationViewProducer annotationViewProducer;
    private TranslateViewProducer translateViewProducer;
    private FrameLayout frameLayout;
    /**
     * True from onScaleBegin until onScaleEnd; onDrag ignores every drag while it is set.
     */
    private boolean scaling;

    private Handler handler;
    /**
     * Only used by setRendering, which wakes any thread waiting on this monitor.
     */
    private final Object renderLock = new Object();
    /**
     * Whether onDraw paints the model's active node itself; it is cleared while a selection or
     * translate drawing is current.
     */
    private boolean renderingActiveNode;
    /**
     * True while the current drawing is an OwnedDrawing; onDrag and onDraw then stop posting
     * invalidates for it, and the drawing, which has this view as its owner, drives its own
     * redraws.
     */
    private boolean skipInvalidate = false;
    private final Object drawingLock = new Object();
    /**
     * Drawing still painted after it stops being current; it is cleared by a delayed task.
     */
    private ActiveDrawing pendingDrawing;

    public ActiveDrawing getCurrentDrawing() {
        return currentDrawing;
    }
    
    public SkitchDomDocument getDocument() {
        return viewState.getDocument();
    }

    public void setDocView(DaltetroSingleDocumentView view) {

    }
    
    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public DaltetroActiveDrawingView(Context context) {
        super(context);
        handler = new Handler();
        init();
    }

    public DaltetroActiveDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        init();
    }

    public DaltetroActiveDrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
        init();
    }

    /**
     * Unregisters from the model when the view is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (viewState != null){
            viewState.deleteObserver(this);
        }
    }

    /**
     * The renderer is set up with document drawing and its own active-node rendering turned off,
     * so onDraw paints only what it hands to the renderer explicitly: the active node, the current
     * drawing and the pending drawing.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void init() {

        renderingActiveNode = true;

        paint = new StrokePaint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        renderer = new SkitchDocumentRenderer();
        ((CanvasRenderer) renderer).setStrokePaint(paint);
        ((SkitchDocumentRenderer) renderer).setHighlightColor(getContext().getResources().getColor(R.color.selected_color));
        ((SkitchDocumentRenderer) renderer).setHighlightSize(getContext().getResources().getDimension(R.dimen.highlight_size));
        renderer.setDrawingEnabled(false);
        ((CanvasRenderer) renderer).setRenderActiveNode(false);

        operationProducer = new ActiveOperationProducer(this);
        annotationViewProducer = new AnnotationViewFactory(this);
        // Default translate producer; setTranslateViewProducer can replace it.
        translateViewProducer = new DimensionUtil();
    }

    public void setRenderingActiveNode(boolean renderingActiveNode) {
        this.renderingActiveNode = renderingActiveNode;
    }
    
    public ViewTransform getViewTransform() {
        return ((CanvasRenderer) renderer).getViewTransform();
    }

    public OperationVisitor getOperationProducer() { 
        return this.operationProducer;
    }
    
    public RenderDelegate getRenderer() {
        return this.renderer;
    }
    
    public CanvasModel getViewState() {
        return viewState;
    }

    public TranslateViewProducer getTranslateViewProducer() {
        return this.translateViewProducer;
    }

    public void setAnnotationViewProducer(AnnotationViewProducer annotationViewProducer) {
        this.annotationViewProducer = annotationViewProducer;
    }

    /**
     * Passing false has no effect; passing true wakes every thread waiting on renderLock.
     */
    public void setRendering(boolean rendering){
        if (rendering){
            synchronized(renderLock){
                renderLock.notifyAll();
            }
        }
    }
    
    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }
    
    public void setHitDetector(HitDetector hitDetector) {
        this.hitDetector = hitDetector;
    }
    
    public void setOperationProducer(OperationVisitor op) {
        this.operationProducer = op;
    }
    
    /**
     * Moves the observer registration from the old model to the new one so only the current model
     * triggers update; state must be non-null.
     */
    public void setState(CanvasModel state) {
        if (viewState!= null){
            viewState.deleteObserver(this);
        }
        viewState = state;
        viewState.addObserver(this);
        ((CanvasRenderer) renderer).setViewTransform(viewState.getModelToViewTransform());
        // The same stamp pack data goes to the hit detector and the renderer, so hit tests and
        // drawing use identical stamp shapes.
        StampPackLoader stampPackLoader = viewState.getStampPackLoader();
        if (stampPackLoader != null) {
            ((CanvasRenderer) hitDetector).setStampPackData(((StampPackLoaderImpl) stampPackLoader).getStampPackData());
            ((CanvasRenderer) renderer).setStampPackData(((StampPackLoaderImpl)stampPackLoader).getStampPackData());
        }
    }

    public void setTranslateViewProducer(TranslateViewProducer translateViewProducer) {
        this.translateViewProducer = translateViewProducer;
    }

    /**
     * The drawing and skipInvalidate are set together under drawingLock so onDraw and onDrag never
     * see one without the other; a null drawing clears skipInvalidate. invalidate runs after the
     * lock is released.
     */
    protected void setCurrentDrawing(ActiveDrawing drawing) {

        synchronized (drawingLock) {
            this.currentDrawing = drawing;
            if (drawing instanceof OwnedDrawing) {
                ((OwnedDrawing)drawing).setOwner(this);
                skipInvalidate = true;
            } else {
                skipInvalidate = false;
            }
        }

        invalidate(); //Need this change to show up currently
    }

    protected void setPendingDrawing(ActiveDrawing drawing) {
        synchronized (drawingLock) {
            this.pendingDrawing = drawing;
        }
    }

    /**
     * Notifications from any model other than the current viewState are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (observable == viewState){
            ((CanvasRenderer) renderer).setViewTransform(viewState.getModelToViewTransform());

            // A redraw is requested only when something transient is shown, so a static screen
            // does not keep invalidating.
            if (viewState.getActiveNode() != null || currentDrawing != null || pendingDrawing != null) {

                //Ensure we get an on draw callback soon
                invalidate();
            }
        }
    }

    /**
     * Cancels first so the old drawing's delayed state is wiped before the TextTool replaces it;
     * nothing happens before setState.
     */
    public void beginNewDrawing(){
        if (viewState != null) {
            cancelDrawing(); //Stop any current drawing
            setCurrentDrawing(new TextTool(viewState, getResources()));
        }
    }

    public void enterFullScreenTextEdit(){
        viewState.setEditingTextFullScreen(true);
    }

    /**
     * Returns true when the current drawing consumed the scale gesture and false to let the caller
     * handle it.
     */
    public boolean onScale(ScaleGesture scaleGesture) {
        if (currentDrawing != null) {
            currentDrawing.onScale(scaleGesture);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * If the current drawing finishes on a new scale, it is committed and cleared, and an
     * ActiveSelectionTool takes over when a node is still active. With no drawing, an active node
     * also gets a selection tool. In both cases onDraw then stops painting the active node itself.
     */
    public void onScaleBegin() {
        if (viewState != null){
            if (currentDrawing != null) {
                if (currentDrawing.isFinishedOnNewScale()){
                    commitOperation();
                    synchronized(drawingLock) {
                        setCurrentDrawing(null);
                    }

                    if (viewState.hasActiveNode()) {
                        setCurrentDrawing(new ActiveSelectionTool(translateViewProducer, viewState));
                        setRenderingActiveNode(false);
                    }
                }
            }
            else if (viewState.hasActiveNode()) {
                setCurrentDrawing(new ActiveSelectionTool(translateViewProducer, viewState));
                setRenderingActiveNode(false);
            }

            scaling = true;
        }
    }

    public void onScaleEnd() {
        // Commits only if the drawing reports it finishes on scale end; scaling is cleared in
        // every case so drags resume.
        if (currentDrawing != null && currentDrawing.isFinishedOnScaleEnd()){
            commitOperation();
            this.setRenderingActiveNode(true);
        }
        scaling = false;
    }

    /**
     * Commits the text being typed (if any) and leaves full-screen text editing.
     */
    public void finishTextEditing() {
        if (currentDrawing instanceof TextTool) {
            commitOperation();
            setRenderingActiveNode(true);
        }
        if (viewState != null && viewState.isEditingTextFullScreen()) {
            viewState.setEditingTextFullScreen(false);
        }
    }

    /**
     * Drops a crop in progress and goes back to the tool used before cropping.
     */
    public void cancelCrop() {
        if (viewState != null && viewState.isCropping()) {
            cancelDrawing();
            viewState.setCurrentToolToPreviouslySelectedTool();
        }
    }

    /**
     * Leaves full-screen editing and drops the active node, unlike finishTextEditing, which
     * commits the text first.
     */
    public void exitFullScreenTextEdit() {
        viewState.setEditingTextFullScreen(false);
        deactivateActiveNode();
    }

    /**
     * The branches are checked in order. A tap on the node wrapped by the current drawing finishes
     * that drawing without creating an operation. A tap on the editable active node starts editing
     * and returns early, so no drawing sees the tap. A tap on another node activates it unless
     * cropping is in progress. A tap on empty space clears the active node unless full-screen text
     * editing is on. Otherwise, with no drawing, a default drawing is created. Whatever drawing is
     * current at the end receives the tap.
     */
    @Override
    public void onTap(SkitchDomNode node, MotionEvent e) {
        if (node != null && currentDrawing != null && currentDrawing.isWrappingCurrentNode() && currentDrawing.getWrappedNode() == node) {
            this.deactivateActiveNode();

            //Finish and clear the drawing without adding an operation
            currentDrawing.finish();
            setCurrentDrawing(null);
        }
        else if  (viewState.hasActiveNode() && viewState.getActiveNode() == node) {
            //Edit the active node
            if (hasEditableActiveNode()) {
                this.startEdit();
                return;
            }
            else {
                this.deactivateActiveNode();
            }
        }
        else if (node != null && !viewState.isCropping()){
            viewState.setActiveNode(node);
        }
        else if (viewState.hasActiveNode() && !viewState.isEditingTextFullScreen()){
            deactivateActiveNode();
        }
        else if (currentDrawing == null){
            //Mark up canvas
            setCurrentDrawing(((AnnotationViewFactory) annotationViewProducer).createDefaultDrawing(viewState));
        }

        if (currentDrawing != null) {
            currentDrawing.onSingleTapUp(e);
        }
    }


    @Override
    public void onLongPress(SkitchDomNode node, MotionEvent e) {

    }

    /**
     * The edit node becomes the current drawing, and the model's active node is switched to the
     * node it wraps.
     */
    public void startEdit() {
        if (hasEditableActiveNode()) {
            SkitchEditModeNode editNode = ((AnnotationViewFactory) this.annotationViewProducer).createEditableNode(viewState.getActiveNode(), this);
            editNode.startEdit(this);
            setCurrentDrawing((ActiveDrawing)editNode);
            viewState.setActiveNode(editNode.getWrappedNode());
        }
        else {
            Logger2.warn("Tried to call edit on non-editable node");
        }
    }

    /**
     * Builds a throwaway edit node only to test for non-null, so startEdit ends up creating a
     * second one.
     */
    private boolean hasEditableActiveNode() {
        return viewState.getActiveNode() != null && ((AnnotationViewFactory) this.annotationViewProducer).createEditableNode(viewState.getActiveNode(), this) != null;
    }

    /**
     * Active-node rendering is turned back on before the commit because committing can clear the
     * current drawing.
     */
    public void finishOnTouchUp(){
        if (currentDrawing != null && currentDrawing.isFinishedOnTouchUp()){
            this.setRenderingActiveNode(true);
            commitOperation();
        }
    }

    /**
     * createOperation is called even when currentDrawing is null. A null operation simply cancels
     * the drawing. A delayed removal takes precedence over an immediate one, and the reset to the
     * default tool needs a non-null viewState.
     */
    public void commitOperation(){
        UndoableAction operation = operationProducer.createOperation(currentDrawing);

        if (currentDrawing != null) {
            currentDrawing.finish();
        }

        if(operation != null){
            operation.apply();
            if (viewState != null && operation.shouldAddToBackstack()) {
                viewState.addOperationToUndoStack(operation);
            }
            if (operation.shouldRemoveCurrentDrawingViewWithDelay()) {
                clearAfterDelay();
            }
            else if(operation.shouldRemoveCurrentDrawingViewImmediately()) {
                cancelDrawing();
            }
            if (operation.shouldResetToDefaultTool()) {
                viewState.setDefaultToolAfterMark();
            }
        }
        else{
            cancelDrawing();
        }
    }

    /**
     * Delayed drawing state is wiped before the drawing is dropped; setCurrentDrawing also takes
     * drawingLock, which is fine because Java monitors are reentrant.
     */
    public void cancelDrawing() {
        synchronized(drawingLock) {
            if (currentDrawing != null) {
                currentDrawing.wipeDelayedDrawingState();
            }
            
            setCurrentDrawing(null);
        }
    }

    /**
     * Sets the pending view to the current view and renders both for a bit until removing the pending view
     */
    public void clearAfterDelay() {
        // The drawing moves to pending and stays painted for 250 ms, after which the Runnable
        // clears it on the Handler's thread, the thread that constructed the view.
        synchronized(drawingLock) {
            setPendingDrawing(currentDrawing);
            setCurrentDrawing(null);
            
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPendingDrawing(null);
                    postInvalidate();
                }
            }, 250);
        }
    }
    
    /**
     * A snapshot of the active node is painted as a pending drawing while an ActiveDrawingTask
     * runs after 250 ms; the node is then removed from the model.
     */
    public void deactivateActiveNode() {
        if (viewState.hasActiveNode()) {
            setPendingDrawing(new ActiveNodeDrawing(viewState.getActiveNode()));
            this.setRenderingActiveNode(true);
            handler.postDelayed(new ActiveDrawingTask(this), 250);
            viewState.removeActiveNode();
        }
    }

    /**
     * x and y are view coordinates of the touch; the model-to-view transform lets the producer
     * place the drawing relative to the node.
     */
    public void createAnnotationAt(SkitchDomNode node, float x, float y) {
        this.setRenderingActiveNode(false);
        setCurrentDrawing(this.translateViewProducer.createActiveDrawing(node, viewState.getModelToViewTransform(), x, y));
    }

    @Override
    public void onDrag(MotionEvent current, MotionEvent last, float dx, float dy, SkitchDomNode node) {
        if (!scaling) {

            // The first drag with no drawing decides the mode. A translatable node becomes active
            // and starts a translate drawing at the touch point. Anything else restores the
            // previously selected tool, drops the active node and starts a new annotation drawing.
            if (currentDrawing == null) {
                if (node != null && viewState.isNodeTranslatable(node)) {
                    if (viewState.getActiveNode() != node){
                        viewState.setActiveNode(node);
                    }
                    createAnnotationAt(node, current.getX(), current.getY());
                } else {
                    viewState.setCurrentToolToPreviouslySelectedTool();
                    deactivateActiveNode();
                    setCurrentDrawing(annotationViewProducer.createDrawing(viewState));
                }
            }

            // The drag target is the touched node, or otherwise the current drawing itself when it
            // can be dragged mid-draw and the touch hits it.
            Traversable domNode = null;
            if (node != null) {
                domNode = node;
            }
            else if (hitDetector != null && currentDrawing != null && currentDrawing.isDraggableWhileDrawing()) {
                if (((DaltetroHitDetector) hitDetector).hitTest(currentDrawing, current.getX(), current.getY())) {
                    domNode = currentDrawing;
                }
            }

            if (currentDrawing != null) {
                currentDrawing.onNewPoint(current, last, dx, dy, domNode);
                if (!skipInvalidate) {
                    postInvalidate();
                }
            }
        }
    }

    /**
     * The dirty rect is grown by the line width, rounded, so stroke edges are repainted. For
     * example, a width of 3.4 gives a pad of (int) 3.9 = 3, which turns (10,10,50,50) into
     * (7,7,53,53). A null rect invalidates the whole view.
     */
    public void invalidateRegion(ActiveElement drawing, Rect rect) {
        if (rect != null){
            int pad = (int) (viewState.getMatrixAdjustedLineWidth() + 0.5f);

            int left = rect.left - pad;
            int top = rect.top - pad;
            int right = rect.right + pad;
            int bottom = rect.bottom + pad;

            postInvalidate(left, top, right, bottom);
        }
        else{
            postInvalidate();
        }
    }
    
    /**
     * Paints in this order: active node, current drawing, then pending drawing, so the pending
     * drawing ends up on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (renderer != null && viewState != null){

            ((CanvasRenderer) renderer).prepareCanvas(canvas);

            if (viewState.hasActiveNode() && renderingActiveNode) {
                viewState.getActiveNode().acceptVisitor(renderer);
            }

            if (currentDrawing != null) {
                currentDrawing.acceptVisitor((DaltetroCurrentDrawingVisitor) renderer);
            }


            if (pendingDrawing != null){
                pendingDrawing.acceptVisitor((DaltetroCurrentDrawingVisitor) renderer);
            }

            //Ensure that we continue to get on draw callbacks if we are still rendering
            if (viewState.getActiveNode() != null || (currentDrawing != null && !skipInvalidate) || pendingDrawing != null){
                postInvalidate();
            }
        }
    }
}
