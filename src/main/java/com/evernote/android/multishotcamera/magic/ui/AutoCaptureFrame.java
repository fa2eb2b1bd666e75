/*
 * Draws an animated document outline over whatever lies behind this transparent TextureView.
 * Callers pass detected DocArea quads to setQuad, which decides under mValueMonitor whether to
 * show, delay or hide each one, then records an old quad, a new quad and an animation start time.
 * A background RenderingThread waits on a latch until setQuad invalidates it. It then snapshots
 * both quads and a progress fraction and draws the interpolated shape under mDrawingMonitor every
 * few milliseconds until the animation ends. The thread starts when the surface becomes available
 * or the window turns visible, and stops when the surface or hardware resources go away.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import logging.Logger2;

import app.broadcast.ContextResourcesKt;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.DocArea;

import java.util.concurrent.CountDownLatch;

public class AutoCaptureFrame extends AutoFitTextureView {

    /**
     * Scales confidence-based alpha down, so full confidence 100 yields 255 / 1.5 = 170 in the
     * green style.
     */
    private static final double ALPHA_DIVIDER = 1.5;

    /**
     * Held by the render thread while it draws a frame; stopRenderThread takes it only to wait for
     * that frame to finish.
     */
    private final Object mDrawingMonitor = new Object();
    /**
     * Guards the quads and timing fields between setQuad and the render thread's snapshot in
     * updateDrawValues.
     */
    private final Object mValueMonitor = new Object();

    private final RenderStyle mRenderStyle;

    /**
     * Scratch point reused for quad centres; only touched inside setQuad while mValueMonitor is
     * held.
     */
    private final Point mPoint = new Point();

    private RenderingThread mRenderingThread;

    /**
     * The outline animates from mQuadOld to mQuadNew; both come from DocArea.Companion.obtain and
     * are given back with recycle.
     */
    protected DocArea mQuadOld, mQuadNew;
    protected CameraController mCameraHolder;

    /**
     * Wall-clock start of the current old-to-new animation, reset each time setQuad accepts a
     * change.
     */
    private long mStartAnimationTime;
    /**
     * Animation length in milliseconds; it also sets the invalid-quad grace window of min(600, 5 ×
     * this).
     */
    private long mNewQuadTime;

    /**
     * Time the first invalid quad arrived, or 0 when none is pending.
     */
    protected long mQuadInvalidTime;

    public AutoCaptureFrame(Context context) {
        super(context);
        // GreenRenderStyle reads getContext(), so it is created only after super() returns.
        mRenderStyle = new GreenRenderStyle();
        constructor(context, null, 0, 0);
    }

    public AutoCaptureFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderStyle = new GreenRenderStyle();
        constructor(context, attrs, 0, 0);
    }

    public AutoCaptureFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRenderStyle = new GreenRenderStyle();
        constructor(context, attrs, defStyleAttr, 0);
    }

    public AutoCaptureFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mRenderStyle = new GreenRenderStyle();
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // CameraController is fetched only outside the layout editor.
        if (!isInEditMode()) {
            mCameraHolder = CameraController.getInstance();
        }

        // Default of 100 ms, so the invalid-quad grace window defaults to 500 ms.
        mNewQuadTime = 100L;
        setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                Logger2.log("onSurfaceTextureAvailable %dx%d", width, height);
                // startRenderThread keeps a thread that is already running.
                startRenderThread();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                Logger2.log("onSurfaceTextureSizeChanged %dx%d", width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The frame in progress finishes before this returns; returning true lets
                // TextureView release the SurfaceTexture itself.
                stopRenderThread();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // Non-opaque, so the areas the renderer clears with PorterDuff CLEAR show what lies behind
        // the view.
        setOpaque(false);
    }

    @Override
    protected void destroyHardwareResources() {
        // Stopped first so that no frame is drawn into a surface that is being released.
        stopRenderThread();
        super.destroyHardwareResources();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            startRenderThread();
        }
    }

    /**
     * Linearly interpolates confidence and rounds it, clamped to 0..100; for example, old 20, new
     * 80 and progress 0.5 give 60 × 0.5 + 20 + 0.5 = 50.5, truncated to 50.
     */
    protected static int getConfLevel(DocArea oldQuad, DocArea newQuad, float progress) {
        float oldConf = oldQuad.getConfLevel();
        int conf = (int) ((newQuad.getConfLevel() - oldQuad.getConfLevel()) * progress + oldConf + 0.5f);
        return Math.max(Math.min(conf, 100), 0);
    }

    public void setNewQuadTime(long newQuadTime) {
        mNewQuadTime = newQuadTime;
    }

    /**
     * Collapses a quad to one whose four corners all sit at the point getCenter returns.
     */
    protected static DocArea createCenterQuad(DocArea quad, Point point, int confidence) {
        Point center = quad.getCenter(point);
        return createCenterQuad(center, confidence);
    }

    protected static DocArea createCenterQuad(Point point, int confidence) {
        int x = point.x;
        int y = point.y;
        return DocArea.Companion.obtain(confidence, 0, x, y, x, y, x, y, x, y);
    }

    protected static DocArea createFullScreenQuad(View view, int confidence) {
        // The whole view: top left (0, 0), top right (w, 0), bottom left (0, h), bottom right (w, h).
        int width = view.getWidth();
        int height = view.getHeight();
        return DocArea.Companion.obtain(confidence, 0, 0, 0, width, 0, 0, height, width, height);
    }

    /**
     * A passing quad is shown at once. A failing or null quad is ignored while nothing valid is
     * shown. A failing quad must keep arriving past a grace window before the outline is hidden.
     */
    public void setQuad(DocArea quad) {
        synchronized (mValueMonitor) {
            // A quad counts as valid here only when needsCorrection(this) returns true.
            boolean validQuad = quad != null && quad.needsCorrection(this);
            boolean oldValidQuad = mQuadNew != null && mQuadNew.needsCorrection(this);

            if (!validQuad && !oldValidQuad) {
                // keep showing previous quad anyway
                // this is usually processed at the beginning when
                // we still wait for a valid quad
                return;
            }

            // Only a non-null failing quad is delayed; a null quad while a valid one is shown goes
            // straight to hiding it.
            if (!validQuad && quad != null) {
                if (mQuadInvalidTime <= 0) {

                    // store the initial value of the invalid value
                    mQuadInvalidTime = System.currentTimeMillis();
                    Logger2.log("Invalid quad, set initial time %d", mQuadInvalidTime);

                    // do not proceed further, keep showing the old quad for some time
                    // usually we change the quad immediately, but wait for some time in
                    // the case if we get valid one next time
                    return;
                } else {
                    // proceed further, but take mQuadInvalidTime into account
                    // we replace the old quad with the invalid one
                    // we show it for some time in order to smooth minor flickers

                    long threshold = System.currentTimeMillis() - Math.min(600, mNewQuadTime * 5);
                    // With mNewQuadTime 100 the window is 500 ms, so an invalid quad first seen at
                    // t = 1000 is held back until a call after t = 1500.
                    if (threshold <= mQuadInvalidTime) {
                        Logger2.log("Invalid quad, keep showing old, threshold %d", mQuadInvalidTime - threshold);
                        return;
                    } else {
                        Logger2.log("Invalid quad, passed threshold");
                    }
                }
            }

            // Any accepted change clears the pending invalid time and restarts the animation
            // clock.
            mQuadInvalidTime = 0;
            mStartAnimationTime = System.currentTimeMillis();

            if (mQuadOld != null) {
                recycleIfNotDrawn(mQuadOld);
            }

            // The outline animates from what is on screen. The exception is a valid quad following
            // nothing valid: then it grows from the new quad's centre at confidence 0, and the
            // current new quad is recycled.
            if (!validQuad || oldValidQuad) {
                mQuadOld = mQuadNew;
            } else {
                if (mQuadNew != null) {
                    recycleIfNotDrawn(mQuadNew);
                }

                mQuadOld = createCenterQuad(quad, mPoint, 0);
            }

            if (validQuad) {
                // Stores a pooled copy built from the caller's corner values rather than the
                // caller's instance.
                mQuadNew = DocArea.Companion.obtain(quad.getConfLevel(), quad.getType(), quad.getTopLeftX(), quad.getTopLeftY(),
                        quad.getTopRightX(), quad.getTopRightY(), quad.getBottomRightX(), quad.getBottomRightY(), quad.getBottomLeftX(), quad.getBottomLeftY());
            } else {
                // An invalid quad animates towards the style's hidden shape, derived from the quad
                // now shown.
                mQuadNew = mRenderStyle.createHiddenQuad(mQuadOld);
            }

            Logger2.log("Quad changed, valid %b %s", validQuad, mQuadNew);

            // Read once into a local because stopRenderThread, which does not hold mValueMonitor,
            // can null the field meanwhile.
            RenderingThread renderingThread = mRenderingThread;
            if (renderingThread != null) {
                renderingThread.invalidate();
            }
        }
    }

    /**
     * Called under mValueMonitor. A quad still held by the rendering thread's snapshot is not
     * returned to the pool.
     */
    private void recycleIfNotDrawn(DocArea quad) {
        // The comparison holds because updateDrawValues also takes its references while holding
        // mValueMonitor.
        RenderingThread renderingThread = mRenderingThread;
        if (renderingThread == null
                || (quad != renderingThread.mQuadOldCopy && quad != renderingThread.mQuadNewCopy)) {
            quad.recycle();
        }
    }

    /**
     * Returning true tells View that alpha is handled here, so the framework does not apply it
     * itself.
     */
    @Override
    protected boolean onSetAlpha(int alpha) {
        // the view takes care of alpha itself
        return true;
    }

    /**
     * Synchronized on the view so that start and stop cannot interleave; a missing or stopped
     * thread is replaced.
     */
    private synchronized void startRenderThread() {
        if (mRenderingThread == null || !mRenderingThread.isRunning()) {
            mRenderingThread = new RenderingThread();
        }
    }

    private synchronized void stopRenderThread() {
        if (mRenderingThread != null) {
            mRenderingThread.stopRendering();
            mRenderingThread = null;
        }

        // Acquiring the monitor blocks until the render thread leaves render(), so the last frame
        // is posted before the caller returns.
        synchronized (AutoCaptureFrame.this.mDrawingMonitor) {
            // waits until a frame that is being drawn is finished
        }

    }

    /**
     * Each pass waits on the latch, snapshots values and draws one frame; passes repeat until the
     * animation completes, then the thread pauses on a fresh latch.
     */
    private final class RenderingThread extends Thread {

        private volatile boolean mRunning;
        /**
         * Non-null while paused; invalidate counts it down and nulls it, so later waits do not
         * block.
         */
        private CountDownLatch mCountDownLatch;

        private float mProgress;

        /**
         * Snapshot references used by render without holding mValueMonitor.
         */
        private DocArea mQuadOldCopy;
        private DocArea mQuadNewCopy;

        public RenderingThread() {
            // The latch is created before start(), so the first wait blocks until setQuad
            // invalidates.
            pauseRendering();
            mRunning = true;
            start();
        }

        @Override
        public void run() {

            // Tries at most 30 times, 3 ms apart, until lockCanvas returns a canvas to clear.
            for (int i = 0; !clearBlackCanvas() && i < 30; i++) {
                SystemClock.sleep(3);
            }

            while (isRunning()) {
                waitForInvalidate();

                if (!isRunning()) {
                    continue;
                }

                if (!updateDrawValues()) {
                    continue;
                }

                synchronized (mDrawingMonitor) {

                    // Each isRunning check lets stopRendering end the loop between steps without
                    // drawing further.
                    if (!isRunning()) {
                        continue;
                    }

                    render();
                }

                if (!isRunning()) {
                    continue;
                }

                SystemClock.sleep(3);

                // Pauses only when both the snapshot and the current time have reached the end;
                // otherwise the latch stays null and the next pass draws at once.
                if (!isRunning() || !(mProgress >= 1f && getProgress(0) >= 1f)) {
                    continue;
                }

                pauseRendering();
            }

        }

        /**
         * Fraction of mNewQuadTime elapsed since mStartAnimationTime plus additionalTime, capped
         * at 1; for example, 40 ms elapsed plus 5 over 100 ms gives 0.45.
         */
        private float getProgress(long additionalTime) {
            long diff = System.currentTimeMillis() - mStartAnimationTime + additionalTime;
            return Math.min((float) diff / mNewQuadTime, 1f);
        }

        /**
         * Synchronized with pauseRendering so that a countdown never hits a latch that is being
         * replaced.
         */
        public synchronized void invalidate() {
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
                mCountDownLatch = null;
            }
        }

        private synchronized void pauseRendering() {
            // An unreleased latch is kept, so repeated pauses share one wait.
            if (mCountDownLatch == null || mCountDownLatch.getCount() <= 0) {
                mCountDownLatch = new CountDownLatch(1);
            }
        }

        private void waitForInvalidate() {
            CountDownLatch countDownLatch = mCountDownLatch;
            if (countDownLatch != null) {
                try {
                    // await clears the interrupt status when it throws, so the loop then exits
                    // because mRunning is already false.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    // fine, exiting the loop
                }
            }
        }

        private boolean isRunning() {
            // Thread.interrupted() reads and clears the calling thread's interrupt status.
            return mRunning && !Thread.interrupted();
        }

        public void stopRendering() {
            // The flag is cleared before interrupting, so the woken thread sees it as false.
            mRunning = false;
            interrupt();
        }

        private boolean clearBlackCanvas() {
            Canvas canvas = null;
            try {
                canvas = lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    return true;
                }
            } finally {
                if (canvas != null) {
                    unlockCanvasAndPost(canvas);
                }
            }
            return false;
        }

        private void render() {
            Canvas canvas = null;
            try {
                canvas = lockCanvas();
                // A stop between locking and drawing still posts the canvas through finally.
                if (!isRunning() || canvas == null) {
                    return;
                }

                canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                // Without both quads, the cleared frame is posted empty.
                if (mQuadNewCopy == null || mQuadOldCopy == null) {
                    return;
                }

                mRenderStyle.updatePath(mQuadOldCopy, mQuadNewCopy, mProgress);
                if (isRunning()) {
                    mRenderStyle.render(canvas, getConfLevel(mQuadOldCopy, mQuadNewCopy, mProgress));
                }
            } finally {
                if (canvas != null) {
                    unlockCanvasAndPost(canvas);
                }
            }
        }

        private boolean updateDrawValues() {
            synchronized (mValueMonitor) {
                // Progress is sampled 5 ms ahead of the current time.
                mProgress = getProgress(5);
                mQuadNewCopy = mQuadNew;
                mQuadOldCopy = mQuadOld;
                if (mQuadOldCopy == null || mQuadNewCopy == null) {
                    // Re-arms the latch so the loop blocks until setQuad supplies both quads.
                    pauseRendering();
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * Builds the shared outline path; subclasses choose how to paint it and what shape a hidden
     * quad becomes.
     */
    private abstract class RenderStyle {

        protected final Path mPath = new Path();

        /**
         * Each corner moves linearly as old + (new − old) × progress, so progress 0 draws the old
         * quad and 1 the new one.
         */
        protected final void updatePath(DocArea oldQuad, DocArea newQuad, float progress) {
            mPath.reset();
            mPath.moveTo(oldQuad.getTopLeftX() + (newQuad.getTopLeftX() - oldQuad.getTopLeftX()) * progress, oldQuad.getTopLeftY()
                    + (newQuad.getTopLeftY() - oldQuad.getTopLeftY()) * progress);

            mPath.lineTo(oldQuad.getTopRightX() + (newQuad.getTopRightX() - oldQuad.getTopRightX()) * progress, oldQuad.getTopRightY()
                    + (newQuad.getTopRightY() - oldQuad.getTopRightY()) * progress);

            mPath.lineTo(oldQuad.getBottomLeftX() + (newQuad.getBottomLeftX() - oldQuad.getBottomLeftX()) * progress, oldQuad.getBottomLeftY()
                    + (newQuad.getBottomLeftY() - oldQuad.getBottomLeftY()) * progress);

            mPath.lineTo(oldQuad.getBottomRightX() + (newQuad.getBottomRightX() - oldQuad.getBottomRightX()) * progress, oldQuad.getBottomRightY()
                    + (newQuad.getBottomRightY() - oldQuad.getBottomRightY()) * progress);

            mPath.close();
        }

        public abstract void render(Canvas canvas, int conf);

        public abstract DocArea createHiddenQuad(DocArea quad);
    }

    private final class GreenRenderStyle extends RenderStyle {

        private final Paint mPaint = new Paint();

        public GreenRenderStyle() {
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(5);

            // Colour comes from the theme attribute accentGreen; alpha stays zero until drawQuad
            // sets it for each frame.
            mPaint.setColor(ContextResourcesKt.getThemeColor(getContext(), R.attr.accentGreen));
            mPaint.setAlpha(0);
        }

        private void drawQuad(Canvas c, int conf, Paint.Style style) {
            // Maps conf 0..100 to alpha 0..170; for example, conf 60 gives 60 × 255 / 100 / 1.5 =
            // 102.
            int alpha = (int) ((double) conf * 255 / 100 / ALPHA_DIVIDER);
            mPaint.setAlpha(alpha);
            mPaint.setStyle(style);
            c.drawPath(mPath, mPaint);
        }

        @Override
        public void render(Canvas canvas, int alpha) {
            // Below confidence 50 only the outline is drawn, at conf × 2; for example, conf 40
            // strokes at 80, which is alpha 136.
            if (alpha < 50) {
                drawQuad(canvas, alpha * 2, Paint.Style.STROKE);
            } else {
                // Confidence is raised to at least 65, then rescaled as (c − 50) × 2: values 50 to
                // 65 give 30 (alpha 51), and 100 gives 100 (alpha 170).
                alpha = Math.max(65, alpha);
                alpha = (alpha - 50) * 2;

                drawQuad(canvas, alpha, Paint.Style.STROKE);
                drawQuad(canvas, alpha, Paint.Style.FILL_AND_STROKE);
            }
        }

        @Override
        public DocArea createHiddenQuad(DocArea quad) {
            // Hides by shrinking to the shown quad's centre while keeping its confidence.
            return createCenterQuad(quad, mPoint, quad.getConfLevel());
        }

    }

    /**
     * Dims the whole view gray and cuts the quad out of the dimming.
     */
    @Deprecated
    private class GrayRenderStyle extends RenderStyle {

        private final int mGrayChannelValue;
        private final Paint mPaintStroke = new Paint();
        private final Paint mPaintDim;

        public GrayRenderStyle() {
            mPaintStroke.setAntiAlias(true);
            mPaintStroke.setStrokeWidth(5);
            mPaintStroke.setStyle(Paint.Style.STROKE);
            mPaintStroke.setAlpha(0);

            mPaintDim = new Paint();
            mPaintDim.setAntiAlias(true);
            mPaintDim.setStyle(Paint.Style.FILL);
            mPaintDim.setAlpha(0);
            // DST_OUT erases destination pixels under the path, leaving the quad area transparent.
            mPaintDim.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            // (int)(255 × 0.267) = 68, used for each of the red, green and blue channels.
            mGrayChannelValue = (int) (255 * 0.267);
        }

        @Override
        public DocArea createHiddenQuad(DocArea quad) {
            // Hiding expands the cut-out to the whole view, which removes the dimming.
            return createFullScreenQuad(AutoCaptureFrame.this, quad.getConfLevel());
        }

        @Override
        public void render(Canvas canvas, int alpha) {
            if (alpha < 50) {
                drawStroke(canvas, alpha);
            } else {
                // At 50 and above, dimming and stroke share (c − 50) × 2, so c = 75 gives 50.
                alpha = (alpha - 50) * 2;

                drawQuad(canvas, alpha);
                drawStroke(canvas, alpha);
            }
        }

        private void drawQuad(Canvas c, int conf) {
            // The divider is divided out and multiplied back, so alpha is conf × 255 / 100, capped
            // at 255; conf 60 gives 153.
            int alpha = Math.min(255, (int) (conf * 255 / (double) 100 / ALPHA_DIVIDER * ALPHA_DIVIDER));
            c.drawColor(Color.argb(alpha, mGrayChannelValue, mGrayChannelValue, mGrayChannelValue));

            // A full-alpha DST_OUT fill removes the dimming entirely inside the path.
            mPaintDim.setAlpha(255);
            c.drawPath(mPath, mPaintDim);
        }

        private void drawStroke(Canvas c, int alpha) {
            // Uses the same 0..170 mapping as the green style.
            alpha = (int) ((double) alpha * 255 / 100 / ALPHA_DIVIDER);
            mPaintStroke.setAlpha(alpha);
            c.drawPath(mPath, mPaintStroke);
        }
    }

}
