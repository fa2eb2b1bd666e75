/*
 * Keeps the most recent RGBA frame and, for each quad the callback asks for, builds a preview
 * bitmap of the document. The frame is cropped to the quad's bounding box, warped with a one-cell
 * bitmap mesh, and rotated by the back camera's orientation. The preview uses whatever frame
 * onNewImage stored last, so a frame must arrive before a quad, and the detection state is not
 * consulted.
 */
package com.evernote.android.multishotcamera.analyze;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.evernote.android.camera.CameraUtils;
import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.DocArea;

import java.nio.ByteBuffer;

public class DocumentCropperConsumer extends PageCamFrameCallback.QuadConsumer {

    private final Callback mCallback;

    private byte[] mRgba;
    private int mWidth;
    private int mHeight;

    public DocumentCropperConsumer(Callback callback) {
        super();

        mCallback = callback;
    }

    /**
     * mRgba must hold at least width*height*4 bytes, since copyPixelsFromBuffer reads one 4-byte
     * ARGB_8888 pixel per position.
     */
    private Bitmap getDocumentPreview(DocArea area) {
        final Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(mRgba));

        final int leftmost = area.getMinX();
        final int topmost = area.getMinY();
        final int rightmost = area.getMaxX();
        final int bottommost = area.getMaxY();

        final Bitmap cropped = Bitmap.createBitmap(bmp, leftmost, topmost, rightmost - leftmost, bottommost - topmost);
        final Bitmap draw = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(draw);

        // drawBitmapMesh with a 1×1 mesh takes four vertices in row order (top-left, top-right,
        // bottom-left, bottom-right) as x,y pairs.
        float[] mesh = new float[8];
        // top left
        mesh[0] = (area.getTopLeftX() - leftmost) * -1;
        mesh[1] = (area.getTopLeftY() - topmost) * -1;

        // top right
        mesh[2] = rightmost - area.getTopRightX() - leftmost + rightmost;
        mesh[3] = (area.getTopRightY() - topmost) * -1;

        // bottom left
        mesh[4] = (area.getBottomLeftX() - leftmost) * -1;
        mesh[5] = bottommost - area.getBottomLeftY() - topmost + bottommost;

        // bottom right
        mesh[6] = rightmost - area.getBottomRightX() - leftmost + rightmost;
        mesh[7] = bottommost - area.getBottomRightY() - topmost + bottommost;

        canvas.drawBitmapMesh(cropped, 1, 1, mesh, 0, null, 0, null);

        // Rotates with filtering only when the back camera reports a nonzero orientation; for
        // example, 90 swaps the output's width and height.
        final int angle = CameraUtils.getBackCameraOrientation();
        if (angle == 0) {
            return draw;
        }

        Matrix mat = new Matrix();
        mat.postRotate(angle);

        return Bitmap.createBitmap(draw, 0, 0, draw.getWidth(), draw.getHeight(), mat, true);
    }

    @Override
    protected void onNewImage(byte[] rgba, int width, int height) {
        mRgba = rgba;
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onNewQuad(DocArea area, int photoFrame, AutoCaptureState state) {
        // The bitmap work, which allocates several bitmaps per quad, runs only when the callback
        // opts in for this frame.
        if (mCallback.computeDocumentPreview()) {
            final Bitmap docPreview = getDocumentPreview(area);

            mCallback.onDocumentComputed(docPreview, area);
        }
    }

    /**
     * computeDocumentPreview is asked on every quad, and onDocumentComputed then receives the
     * rotated preview with the same area that was passed in.
     */
    public interface Callback {

        /**
         * Return {@code true} if you want to receive the document preview bitmap, otherwise {@code false}.
         */
        boolean computeDocumentPreview();

        /**
         * Receives the cropped document preview and the area it was cropped from.
         */
        void onDocumentComputed(Bitmap bitmap, DocArea documentArea);
    }
}
