/*
 * Converts document-area corners between camera preview frame coordinates and the on-screen
 * preview view, using the back camera's sensor orientation and the sizes read from
 * CameraController. The single shared instance re-reads the view size and the frame size each time
 * the preview starts. configureForPreview and configureForSensor append a rotation and a
 * frame-to-view scale to a caller's Matrix, in opposite orders. Both return false until a frame
 * size has been captured. mapFocusArea resets its own matrix, maps the four corners through
 * configureForPreview and writes them back in rotated corner order.
 */
package com.evernote.android.camera;

import android.graphics.Matrix;

import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.pagecam.DocArea;

import logging.Logger2;

public final class CoordinateMapper {

    public static final int INITIAL_ORIENTATION = 0;

    private static final CoordinateMapper INSTANCE = new CoordinateMapper();

    private final CameraController camera;
    private final Matrix matrix;
    /**
     * Two-slot buffer that computeScale returns; each call overwrites it, so read both factors
     * before calling again.
     */
    private final float[] scratch;
    /**
     * Four x,y corner pairs in top-left, top-right, bottom-right, bottom-left order, mapped in
     * place by mapFocusArea.
     */
    private final float[] points;
    private int previewHeight;
    private int previewWidth;
    /**
     * Null until a preview has started; both configure methods test it to detect that case.
     */
    private SizeSupport previewSize;

    /**
     * Scale from frame to view; for 90 or 270 the frame's sides are swapped first. Example: frame
     * 1920x1080 at 90 in a 1080x1920 view gives target 1080x1920 and factors 1.0 and 1.0.
     */
    private float[] computeScale(int orientation) {
        boolean rotated = orientation == 90 || orientation == 270;
        int targetWidth, targetHeight;
        targetWidth = rotated ? previewSize.getHeight() : previewSize.getWidth();
        targetHeight = rotated ? previewSize.getWidth() : previewSize.getHeight();

        scratch[0] = (float) previewWidth / targetWidth;
        scratch[1] = (float) previewHeight / targetHeight;
        return scratch;
    }

    private CoordinateMapper() {
        camera = CameraController.getInstance();
        matrix = new Matrix();
        scratch = new float[2];
        points = new float[8];
        camera.addListener(new CameraEventListener.CameraEventAdapter() {
            @Override
            public void onCameraPreviewStarted() {
                refresh();
            }
        });
        // Catches a preview that was already running before the listener was registered.
        refresh();
    }

    public static CoordinateMapper getInstance() {
        return INSTANCE;
    }

    void refresh() {
        // While no preview runs, the sizes captured earlier stay in place.
        if (camera.isPreviewStarted()) {
            previewWidth = camera.getPreviewView().getWidth();
            previewHeight = camera.getPreviewView().getHeight();
            previewSize = camera.getPreviewSize();
        }
    }

    /**
     * Appends to whatever the matrix already holds, so pass a reset matrix.
     */
    public boolean configureForPreview(Matrix matrix) {
        if (previewSize == null) {
            Logger2.warn("Camera not started");
            return false;
        }
        int orientation = CameraUtils.getBackCameraOrientation();
        switch (orientation) {
            case 90: {
                matrix.postRotate(orientation);
                // Rotating by 90 sends (x, y) to (-y, x), and adding the frame height moves x back
                // into 0..height. For example, in a 1920x1080 frame the corner (0, 1080) goes to
                // (-1080, 0) and then to (0, 0).
                matrix.postTranslate(previewSize.getHeight(), 0);
                break;
            }
            case 270: {
                matrix.postRotate(orientation);
                matrix.postTranslate(0, previewSize.getWidth());
                break;
            }
            case 180: {
                // Mirrors both axes about the frame centre, which equals a 180 degree turn.
                matrix.postScale(-1, -1, previewSize.getWidth() / 2, previewSize.getHeight() / 2);
                break;
            }
        }
        // Any orientation other than 90, 180 or 270 gets only this scale and the fit step.
        float[] scale = computeScale(orientation);
        matrix.postScale(scale[0], scale[1]);
        CameraUtils.getFitMatrix(previewWidth, previewHeight, previewSize, matrix);
        return true;
    }

    public boolean configureForSensor(Matrix m) {
        if (previewSize == null) {
            Logger2.warn("Camera not started");
            return false;
        }
        // The steps run in reverse of configureForPreview: first the view scale is undone, then
        // the rotation and translation.
        CameraUtils.getFillMatrix(previewWidth, previewHeight, previewSize, m);
        int orientation = CameraUtils.getBackCameraOrientation();
        float[] scale = computeScale(orientation);
        m.postScale(1 / scale[0], 1 / scale[1]);
        switch (orientation) {
            case 90: // rotate counter-clockwise
                m.postTranslate(-previewSize.getHeight(), 0);
                m.postRotate(270);
                break;
            case 270: // rotate clockwise
                m.postTranslate(0, -previewSize.getWidth());
                m.postRotate(90);
                break;
            case 180: // rotate by 180 degrees
                m.postScale(-1, -1, previewSize.getWidth() / 2, previewSize.getHeight() / 2);
                break;
        }
        return true;
    }

    /**
     * Synchronized because every call reuses the shared matrix and points buffer.
     */
    public synchronized boolean mapFocusArea(DocArea area) {
        matrix.reset();
        if (!configureForPreview(matrix)) {
            return false;
        }
        points[0] = area.getTopLeftX();
        points[1] = area.getTopLeftY();
        points[2] = area.getTopRightX();
        points[3] = area.getTopRightY();
        points[4] = area.getBottomRightX();
        points[5] = area.getBottomRightY();
        points[6] = area.getBottomLeftX();
        points[7] = area.getBottomLeftY();
        matrix.mapPoints(points);
        // shift the corner order by the sensor rotation (points hold top left, top right, bottom right,
        // bottom left, going around the quad)
        int shift = (CameraUtils.getBackCameraOrientation() / 90) * 2;
        // Example: orientation 90 gives shift 2, so the new top left takes the mapped top right,
        // and the modulo wraps the old top left into the bottom-left slot. Orientation 180 gives
        // shift 4. The int casts truncate.
        area.setTopLeftX((int) points[(shift) % points.length]);
        area.setTopLeftY((int) points[(shift + 1) % points.length]);
        area.setTopRightX((int) points[(shift + 2) % points.length]);
        area.setTopRightY((int) points[(shift + 3) % points.length]);
        area.setBottomRightX((int) points[(shift + 4) % points.length]);
        area.setBottomRightY((int) points[(shift + 5) % points.length]);
        area.setBottomLeftX((int) points[(shift + 6) % points.length]);
        area.setBottomLeftY((int) points[(shift + 7) % points.length]);
        return true;
    }
}
