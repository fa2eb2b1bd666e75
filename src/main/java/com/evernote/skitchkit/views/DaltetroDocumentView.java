/*
 * Paints a whole SkitchDomDocument from a CanvasModel: first a one-pixel gray border around the
 * document frame mapped into view space, then the document through a CanvasRenderer, with the
 * model's active node held in an overlay. The view observes the model. Each change copies the view
 * transform, screen size and active node into the renderer, loads stamp pack data once, and
 * requests a redraw. setDocument creates a model on first use, setViewState moves the observer
 * registration, and detaching from the window unregisters.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.annotation.ResourceSizeProvider;
import app.canvas.CanvasModel;
import app.shadow.ShadowStyle;

import com.evernote.skitchkit.models.SkitchDomDocument;

import graphics.StrokePaint;

import java.util.Observable;
import java.util.Observer;

import stamps.StampPackLoader;

import stamps.StampPackLoaderImpl;

import overlay.DaltetroNodeHolder;

import render.CanvasRenderer;
import render.RenderDelegate;
import render.RenderTarget;

public class DaltetroDocumentView extends View implements Observer {

    protected CanvasModel viewState;
    
    private RenderDelegate renderer;
    protected StrokePaint paint;

    /**
     * Holds the model's active node for drawDocument; it starts empty and is updated by
     * refreshViewState.
     */
    private DaltetroNodeHolder activeNodeOverlay;

    private boolean backgroundTransparent;
    private int borderColor;
    
    public DaltetroDocumentView(Context context) {
        super(context);
        init();
    }
    
    public DaltetroDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public DaltetroDocumentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * backgroundTransparent is still false here because init runs from the constructor, so the
     * background starts white until setBackgroundTransparent changes it.
     */
    private void init() {
        activeNodeOverlay = new DaltetroNodeHolder(null);
        paint = new StrokePaint();
        paint.setAntiAlias(true);
        renderer = new CanvasRenderer();
        ((CanvasRenderer) renderer).setStrokePaint(paint);

        if (!backgroundTransparent) {
            ((CanvasRenderer) renderer).setBackgroundColor(Color.WHITE);
        }
        else {
            ((CanvasRenderer) renderer).setBackgroundColor(Color.TRANSPARENT);
        }
        
        renderer.setDrawingEnabled(true);
        ShadowStyle shadowStyle = new ResourceSizeProvider(this.getContext()).createShadowStyle();
        ((CanvasRenderer) renderer).setShadowStyle(shadowStyle);
        this.borderColor = this.getResources().getColor(android.R.color.darker_gray);
    }

    /**
     * Needs a non-null viewState. Stamp pack data is fetched only while the renderer has none, so
     * later stamp loader changes are not picked up.
     */
    private void refreshViewState() {
        ((CanvasRenderer) this.renderer).setViewTransform(viewState.getModelToViewTransform());
        ((CanvasRenderer) this.renderer).setScreenSize(viewState.getScreenWidth(), viewState.getScreenHeight());
        this.activeNodeOverlay.setNode(viewState.getActiveNode());

        if (((CanvasRenderer) renderer).getStampPackData() == null) {
            StampPackLoader loader = viewState.getStampPackLoader();
            if (viewState.getStampPackLoader() != null) {
                ((CanvasRenderer) renderer).setStampPackData(((StampPackLoaderImpl)loader).getStampPackData());
            }
        }
    }

    public RenderTarget getRenderer() {
        return this.renderer;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (viewState != null) {
            viewState.deleteObserver(this);
        }
    }

    /**
     * The frame is mapped into view space and truncated to ints. For example, frame (0,0,100,50)
     * with a 2x scale and a translation of 10 becomes (10,10,210,110). With no matrix the model
     * coordinates are used as they are.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (viewState != null){

            if (viewState.getDocument() != null && viewState.getDocument().getFrame() != null) {
                Rect border = viewState.getDocument().getFrame().getRect();

                Matrix matrix = viewState.getModelToViewTransform();
                if (matrix != null) {
                    RectF newBorder = new RectF(border);
                    matrix.mapRect(newBorder);
                    border.set((int)newBorder.left,  (int)newBorder.top, (int)newBorder.right, (int)newBorder.bottom);
                }

                paint.setStrokeWidth(1);
                paint.setColor(this.borderColor);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(border, paint);
            }

            ((CanvasRenderer) renderer).prepareCanvas(canvas);
            ((CanvasRenderer) renderer).drawDocument(viewState.getDocument(), activeNodeOverlay);
        }
    }

    public void setBackgroundTransparent(boolean shouldBeTransparent) {
        this.backgroundTransparent = shouldBeTransparent;
        if (!backgroundTransparent) {
            ((CanvasRenderer) renderer).setBackgroundColor(Color.WHITE);
        }
        else {
            ((CanvasRenderer) renderer).setBackgroundColor(Color.TRANSPARENT);
        }

    }

    /**
     * Creates and registers a model the first time it is needed, so a document can be shown
     * without calling setViewState.
     */
    public void setDocument(SkitchDomDocument document) {
        if (viewState == null) {
            viewState = new CanvasModel();
            setViewState(viewState);
        }
        viewState.setDocument(document);
        invalidate();
    }

    /**
     * Accepts null, which detaches the view from any model and makes onDraw paint nothing.
     */
    public void setViewState(CanvasModel viewState) {
        if (this.viewState != null){
            this.viewState.deleteObserver(this);
        }
        this.viewState = viewState;
        if (viewState != null) {
            this.viewState.addObserver(this);
            this.refreshViewState();
        }
    }

    /**
     * postInvalidate is used because it can be called from a non-UI thread.
     */
    @Override
    public void update(Observable observable, Object data) {

        if (observable == viewState) {
            this.refreshViewState();
            postInvalidate();
        }
    }
}
