/*
 * Draws the current page of a PageView2 with OpenGL ES 2 on the GL thread. Each frame reads the
 * shared page state under its monitor and renders into an offscreen PageTexture: the whole page on
 * a page change, otherwise the dirty area plus any live strokes. It then draws the front texture
 * to the screen, followed by any selection in motion and the overlay. A page change renders into
 * the back texture and plays a fade-and-slide animation, after which the two textures swap;
 * onSurfaceCreated and onSurfaceChanged build and size the helpers used here.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evernote.eninkcontrol.model.Figure;
import com.evernote.eninkcontrol.model.FigureGroup;
import com.evernote.eninkcontrol.model.FigureSelection;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageItem;
import com.evernote.eninkcontrol.pageview.PageState;
import com.evernote.eninkcontrol.pageview.PageView2;
import com.evernote.eninkcontrol.pageview.SelectionTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import convert.ConverterTypes;
import logging.Logger2;
import app.errors2.PageController;
import renderers.BackgroundRenderer;
import renderers.OverlayRenderer;
import renderers.StrokeRenderer;
import surface.OffsetCallback;

class PageRenderer implements GLSurfaceView.Renderer {
    private PageGLSurfaceView surfaceView;
    /**
     * Id and revision of the page last fully drawn; a null id makes the next frame redraw the page
     * without starting the page-change animation.
     */
    private String renderedPageId;
    private int renderedRevision;

    /**
     * Column-major 4x4 matrices set in onSurfaceChanged: screenMatrix maps page-padding space,
     * viewMatrix is that space rotated when the surface is rotated, and contentMatrix maps surface
     * pixels.
     */
    private float[] viewMatrix = new float[16];
    private float[] screenMatrix = new float[16];
    private float[] contentMatrix = new float[16];

    StrokeRenderer liveStrokeRenderer;
    StrokeRenderer committedStrokeRenderer;
    BackgroundRenderer backgroundRenderer;

    LayerComposer layerComposer;
    LayerRenderer layerRenderer;
    OverlayRenderer overlayRenderer;
    ScrollRenderer scrollRenderer;

    PageTexture frontTexture;
    PageTexture backTexture;

    Rect dirtyRect = new Rect();
    ArrayList<FigureGroup> strokes = new ArrayList<>();
    boolean rotated = false;
    boolean animating = false;
    long startTime;
    private int frameCount;
    int animationDuration = 400;

    Point offset = new Point();
    List<PageItem> pages = new ArrayList<>();
    boolean zoomIn = true;
    float[] zeroVector = new float[]{0,0,0,0};

    private Context context;
    private PageController controller;
    Matrix rotationMatrix = new Matrix();
    float[] tmpMatrix = new float[9];

    public PageRenderer(Context context, PageController controller, PageGLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.context = context;
        this.controller = controller;
    }

    /**
     * With stencil set, draws only when the page reports a dirty rectangle and returns false
     * otherwise; without it the dirty rectangle is dropped and the whole target is cleared and
     * redrawn. The strokes list is drawn and then emptied, so groups do not carry over between
     * calls.
     */
    private boolean drawPage(PageItem page, OffsetCallback offsets, float[] matrix, boolean scrollLayer, boolean stencil, Rect bounds) {
        PURectF dirtyRect = page.getDirtyRect(this.strokes);
        if (stencil) {
            if (dirtyRect == null)
              return false;
        } else {
            dirtyRect = null;
        }

        // Limit drawing to the dirty area when it is visible
        if (dirtyRect != null && !dirtyRect.isEmpty() && dirtyRect.applyMatrix(offsets.transform, zeroVector)) {
            dirtyRect.normalize();
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            dirtyRect.roundOut(this.dirtyRect);
            Rect rect2 = this.dirtyRect;
            // GL scissor y counts from the bottom: with surfaceHeight 1000 and a rect spanning y
            // 100 to 300, the box starts at y 700 with height 200.
            GLES20.glScissor(rect2.left, offsets.surfaceHeight - rect2.bottom, rect2.width(), this.dirtyRect.height());
        } else {
            dirtyRect = null;
        }

        System.nanoTime();
        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (scrollLayer) {
            layerRenderer.draw(screenMatrix);
        }

        for (FigureGroup stroke : strokes) {
            stroke.getFigures();
            drawStrokes(stroke.getFigures(), matrix, offsets.scale, bounds, false);
        }

        strokes.clear();

        // Scissor testing is switched off only if it was switched on above, so later full-surface
        // draws are not clipped.
        if (dirtyRect != null) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }

        return true;
    }

    /**
     * committedStrokeRenderer.drawNext receives the iterator and the current figure and returns
     * the next figure to draw or null; on null the loop pulls the next figure itself and stops
     * once the iterator is exhausted. Because drawNext holds the iterator, one call may consume
     * several figures.
     */
    void drawStrokes(List<? extends Figure> strokes, float[] matrix, float scale, Rect bounds, boolean highlight) {
        if (strokes == null || strokes.isEmpty()) return;

        Figure figure = null;
        Iterator<? extends Figure> iterator = strokes.iterator();
        if (iterator.hasNext())
            figure = iterator.next();

        while (figure != null) {
            figure = committedStrokeRenderer.drawNext(iterator, figure, matrix, scale, bounds, highlight);
            if (figure == null) {
                if (iterator.hasNext())
                    figure = iterator.next();
                else
                    figure = null;
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (this.controller == null)
            return;

        final OffsetCallback offsets = ((PageView2) this.controller).getOffsetCallback();
        // Copied so that shifting the viewport below leaves offsets.viewRect untouched.
        final Rect viewport = new Rect(offsets.viewRect);
        final Rect bounds = new Rect(0, 0, viewport.width(), viewport.height());

        ((PageView2) this.controller).getVisiblePages(this.pages, this.offset, null);

        if (this.pages.isEmpty()) {
            this.offset.x = this.offset.y = 0;
        }

        viewport.offset(this.offset.x, -this.offset.y);

        GLES20.glClearColor(0.25F, 0.25F, 0.25F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (this.animating) {
            long time = System.nanoTime();
            // Nanoseconds are cut to whole milliseconds before the float division: 200 ms into the
            // 400 ms animation gives time0normal 0.5, time0scaled 0.25 and time0inverse 0.75.
            float time0 = (float) ((time - this.startTime) / 1000000L);
            float time0normal = time0 / this.animationDuration;

            if (time0normal < 1.0f) {
                this.surfaceView.requestRender();

                float time0scaled = time0normal * time0normal;
                float time0inverse = 1.f - time0scaled;
                boolean zoomIn = this.zoomIn;
                GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());

                float slide = zoomIn ? time0inverse : time0scaled;
                // scale - slide below is always 0.15, so the scroll strip keeps a fixed horizontal
                // scale and only its shift, slideWidth * slide, changes.
                float scale = 0.15F + slide;
                if (zoomIn) {
                    this.backTexture.draw(viewport, this.contentMatrix);
                    this.frontTexture.drawFaded(this.contentMatrix, time0inverse);
                } else {
                    this.frontTexture.draw(viewport, this.contentMatrix);
                    this.backTexture.drawFaded(this.contentMatrix, time0scaled);
                }

                float[] result = new float[16];
                float[] model = new float[16];
                android.opengl.Matrix.setIdentityM(model, 0);
                android.opengl.Matrix.translateM(model, 0, this.scrollRenderer.slideWidth * slide, 0f, 0f);
                android.opengl.Matrix.scaleM(model, 0, scale - slide, 1.f, 1.f);
                android.opengl.Matrix.multiplyMM(result, 0, this.contentMatrix, 0, model, 0);

                this.scrollRenderer.draw(viewport, result);
                ++this.frameCount;
                this.overlayRenderer.draw(offsets, this.offset.x, -this.offset.y);
                return;
            }

            // When the animation ends the textures swap, so the page rendered into the back
            // texture becomes the front one.
            PageTexture front = this.backTexture;
            this.backTexture = this.frontTexture;
            this.frontTexture = front;

            this.animating = false;
        }

        System.nanoTime();
        final PageState state = ((PageView2) this.controller).pageState;
        PageTexture currentTexture = this.frontTexture;
        boolean changedCurrentPage = false;
        PageState.LiveStrokes liveStrokes = null;
        SelectionTracker selectionTracker;

        synchronized (state) {
            if (state.currentPage == null)
              return;

            boolean pageNotChanged = state.currentPage.page.getId().equals(this.renderedPageId);

            // A switch away from an already drawn page renders into the back texture and starts
            // the animation, zooming in when the new page's revision is higher than the last drawn
            // one, for example 5 after 3.
            if (this.renderedPageId != null && !pageNotChanged) {
                currentTexture = this.backTexture;
                this.zoomIn = state.currentPage.page.getRevision() > this.renderedRevision;
                this.animating = true;
                this.startTime = System.nanoTime();
                this.frameCount = 0;
            }

            if (!currentTexture.beginRender())
              return;

            // New or first page: its layers are composed, the whole page is redrawn without
            // stencil, and it is recorded as rendered with the state's dirty area cleared.
            if (!pageNotChanged) {
                this.layerComposer.compose(((PageView2) this.controller).pageStore, state.currentPage.page.getId());

                if (drawPage(state.currentPage, offsets, this.screenMatrix, true, false, bounds)) {
                    this.renderedPageId = state.currentPage.page.getId();
                    this.renderedRevision = state.currentPage.page.getRevision();
                    state.clearDirty();
                }
                changedCurrentPage = true;
            }

            liveStrokes = state.takeLiveStrokes(null);
            if (liveStrokes != null) {
                changedCurrentPage = true;
            }

            selectionTracker = ((PageView2) this.controller).selectionTracker;

            // changedCurrentPage is already true on a page change, so this dirty-area pass runs on
            // a page change or on an unchanged page without live strokes.
            if (!pageNotChanged || !changedCurrentPage) {
                drawPage(state.currentPage, offsets, this.screenMatrix, true, true, bounds);
            }
        }

        // Live strokes are drawn after the lock is released, into the texture still being
        // rendered.
        if (liveStrokes != null) {
            Logger2.log("============= renderLiveStrokes: ");
            this.liveStrokeRenderer.drawLiveStrokes(liveStrokes, this.screenMatrix, offsets.scale, bounds);
        }

        currentTexture.endRender();

        this.frontTexture.draw(viewport, this.contentMatrix);

        // A page change was just found: the clock restarts so the animation counts from after this
        // render, and the next frame is requested to begin it.
        if (this.animating) {
            this.startTime = System.nanoTime();
            this.overlayRenderer.draw(offsets, this.offset.x, -this.offset.y);
            this.surfaceView.requestRender();
            return;
        }

        // A selection being dragged or transformed is drawn over the page: its transform becomes a
        // GL matrix combined with viewMatrix, and its groups are drawn highlighted from last to
        // first.
        if (selectionTracker.isDragging() || selectionTracker.isTransforming()) {
            final FigureSelection selection = selectionTracker.getSelection();
            selectionTracker.getTransform(this.rotationMatrix);
            this.rotationMatrix.mapRadius(1.0F);
            float[] glTransform = ConverterTypes.toGlMatrix(this.rotationMatrix, this.tmpMatrix);
            float[] out = new float[16];
            android.opengl.Matrix.multiplyMM(out, 0, this.viewMatrix, 0, glTransform, 0);

            List<FigureGroup> strokes = selection.groups;
            for (int length = strokes.size() - 1; length >= 0; --length) {
                final FigureGroup stroke = strokes.get(length);
                stroke.getFigures();
                this.drawStrokes(stroke.getFigures(), out, offsets.scale, viewport, true);
            }
        }

        this.overlayRenderer.draw(offsets, this.offset.x, -this.offset.y);
    }

    /**
     * Runs on the GL thread after onSurfaceCreated and on every size change: it updates the offset
     * callback, resizes the textures and renderers to the callback's surface size, rebuilds the
     * matrices and forces a full redraw.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger2.log("==========onSurfaceChanged=======");

        if (controller == null) {
            return;
        }

        PointF pagePadding = ((PageView2) controller).getPagePadding();
        rotated = ((PageView2) controller).isRotated();
        OffsetCallback offsetCb = ((PageView2) controller).getOffsetCallback();
        offsetCb.update(pagePadding.x, pagePadding.y, width, height, rotated);

        rotated = offsetCb.rotated;
        // Posted because this callback runs on the GL thread while onSurfaceLayout works with the
        // view.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                ((PageView2) controller).onSurfaceLayout(surfaceView);
            }
        });

        backgroundRenderer.resize(offsetCb.surfaceWidth, offsetCb.surfaceHeight);
        frontTexture.resize(offsetCb.surfaceWidth, offsetCb.surfaceHeight);
        backTexture.resize(offsetCb.surfaceWidth, offsetCb.surfaceHeight);
        layerRenderer.setup(context, (int) pagePadding.x, (int) pagePadding.y, offsetCb.pageParams);
        scrollRenderer.resize(offsetCb.surfaceWidth, offsetCb.surfaceHeight);
        overlayRenderer.setup(context, offsetCb);

        int w = offsetCb.surfaceWidth;
        int h = offsetCb.surfaceHeight;

        android.opengl.Matrix.orthoM(this.screenMatrix, 0, 0.0F, pagePadding.x, 0.0F, pagePadding.y, -1.0F, 1.0F);

        if (!rotated) {
            android.opengl.Matrix.orthoM(this.contentMatrix, 0, 0.0F, w, 0.0F, h, -1.0F, 1.0F);
            android.opengl.Matrix.orthoM(this.viewMatrix, 0, 0.0F, pagePadding.x, 0.0F, pagePadding.y, -1.0F, 1.0F);
        } else {
            // Rotated: points turn 90 degrees about z and shift right by h before an h-by-w ortho,
            // so (x, y) lands at (h - y, x); with w 800 and h 1280, corner (800, 0) maps to (1280,
            // 800).
            float[] modelMatrix = new float[16];
            android.opengl.Matrix.setIdentityM(modelMatrix, 0);
            android.opengl.Matrix.translateM(modelMatrix, 0, (float) h, 0.0F, 0.0F);
            android.opengl.Matrix.rotateM(modelMatrix, 0, 90.0F, 0.0F, 0.0F, 1.0F);
            float[] orthoMatrix = new float[16];
            android.opengl.Matrix.orthoM(orthoMatrix, 0, 0.0F, (float) h, 0.0F, (float) w, -1.0F, 1.0F);
            android.opengl.Matrix.multiplyMM(this.contentMatrix, 0, orthoMatrix, 0, modelMatrix, 0);

            android.opengl.Matrix.setIdentityM(modelMatrix, 0);
            android.opengl.Matrix.translateM(modelMatrix, 0, pagePadding.y, 0.0F, 0.0F);
            android.opengl.Matrix.rotateM(modelMatrix, 0, 90.0F, 0.0F, 0.0F, 1.0F);
            android.opengl.Matrix.orthoM(orthoMatrix, 0, 0.0F, pagePadding.y, 0.0F, pagePadding.x, -1.0F, 1.0F);
            android.opengl.Matrix.multiplyMM(this.viewMatrix, 0, orthoMatrix, 0, modelMatrix, 0);
        }
        renderedPageId = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs whenever a GL context is created, including after a context loss, so every GL
        // helper is rebuilt here and the page is redrawn in full.
        this.liveStrokeRenderer = new StrokeRenderer(context);
        this.committedStrokeRenderer = new StrokeRenderer(context);
        this.layerComposer = new LayerComposer(context, controller);
        this.backgroundRenderer = new BackgroundRenderer(context);
        this.frontTexture = new PageTexture(context, backgroundRenderer);
        this.backTexture = new PageTexture(context, backgroundRenderer);
        this.layerRenderer = new LayerRenderer();
        this.scrollRenderer = new ScrollRenderer();
        this.overlayRenderer = new OverlayRenderer();
        renderedPageId = null;

    }
}
