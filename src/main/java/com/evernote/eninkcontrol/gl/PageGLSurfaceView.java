/*
 * GL surface for the page view. It configures an OpenGL ES 2 translucent surface; setController
 * then attaches a PageView2, picks AlternatePageRenderer or PageRenderer by the controller's
 * useAlternateRenderer flag, and switches to render-on-request mode. After that, layout and touch
 * events go to the controller, and every dirty-rectangle report schedules a redraw of the frame.
 * The rotation setters only log, so the view's rotation properties have no effect.
 */
package com.evernote.eninkcontrol.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageView2;

import logging.Logger2;

public class PageGLSurfaceView extends GLSurfaceView implements surface.PageSurface {

    private GLSurfaceView.Renderer renderer;
    private PageView2 pageView;

    public PageGLSurfaceView(Context context) {
        super(context);

        configureGl();
    }

    public PageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        configureGl();
    }

    private void configureGl() {
        // 8-bit RGBA with no depth or stencil buffer; the second setFormat replaces the first,
        // leaving the surface translucent.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void onDirtyRect(PURectF rect) {
        requestRender();
    }

    @Override
    protected void onAnimationStart() {
        Logger2.log("============= onAnimationStart(): ");
        super.onAnimationStart();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger2.log("============= onConfigurationChanged(): before");
        super.onConfigurationChanged(newConfig);
        Logger2.log("============= onConfigurationChanged(): after");

        clearAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        String msg = String.format("============= onLayout(): entrance {%d,%d,%d,%d}", left, top, right, bottom);
        Logger2.log(msg);

        super.onLayout(changed, left, top, right, bottom);

        // pageView is only set by setController, which therefore has to run before the first
        // layout or touch.
        pageView.onSurfaceLayout(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return pageView.onSurfaceTouch(this, event);
    }

    @Override
    public void setController(PageView2 controller) {
        this.pageView = controller;

        if (controller.useAlternateRenderer())
            renderer = new AlternatePageRenderer(getContext(), controller, this);
        else
            renderer = new PageRenderer(getContext(), controller, this);

        // GLSurfaceView accepts setRenderer only once, so setController can be called once per
        // view; setRenderMode has to come after the renderer is set.
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        clearAnimation();
    }

    @Override
    public void setRotation(float rotation) {
        Logger2.log("============= setRotation(): ");
    }

    @Override
    public void setRotationX(float rotationX) {
        Logger2.log("============= setRotationX(): ");
    }

    @Override
    public void setRotationY(float rotationY) {
        Logger2.log("============= setRotationY(): ");
    }

    @Override
    public void startAnimation(Animation animation) {
        Logger2.log("============= setAnimation(): ");
        super.startAnimation(animation);
    }
}
