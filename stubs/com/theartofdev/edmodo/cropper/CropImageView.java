// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): a view that shows a bitmap
// with a crop window the user moves and resizes, and cuts out the part under that window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bitmap is drawn centred and scaled to fit. The crop window starts at the largest rectangle
 * of the fixed aspect ratio (if any) that fits the image, inset by 10%. Dragging inside the window
 * moves it, dragging a corner resizes it; it never leaves the image.
 */
public class CropImageView extends View {

    /** When the rule-of-thirds lines are drawn inside the crop window. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final float touchRadius;
    private final float minCropSize;
    private final float cornerLength;

    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectX;
    private int aspectY;
    private int dragMode = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minCropSize = 42 * density;
        cornerLength = 16 * density;
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xAAFFFFFF);
        borderPaint.setStrokeWidth(2 * density);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStrokeWidth(density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setStrokeWidth(3 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropWindow();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines == null ? Guidelines.ON_TOUCH : guidelines;
        invalidate();
    }

    /** Fixes the crop window to aspectX:aspectY; zero or less frees it. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCropWindow();
        invalidate();
    }

    private boolean isFixedAspectRatio() {
        return aspectX > 0 && aspectY > 0;
    }

    /** The part of the bitmap under the crop window, or null when there is no bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        float scale = imageRect.width() / bitmap.getWidth();
        int x = clampInt(Math.round((cropRect.left - imageRect.left) / scale), 0, bitmap.getWidth() - 1);
        int y = clampInt(Math.round((cropRect.top - imageRect.top) / scale), 0, bitmap.getHeight() - 1);
        int w = clampInt(Math.round(cropRect.width() / scale), 1, bitmap.getWidth() - x);
        int h = clampInt(Math.round(cropRect.height() / scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropWindow();
    }

    private void resetCropWindow() {
        imageRect.setEmpty();
        cropRect.setEmpty();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (viewWidth - w) / 2f;
        float top = getPaddingTop() + (viewHeight - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
        matrix.setScale(scale, scale);
        matrix.postTranslate(left, top);

        float cropW = w * 0.8f;
        float cropH = h * 0.8f;
        if (isFixedAspectRatio()) {
            float ratio = (float) aspectX / aspectY;
            if (cropW / cropH > ratio) {
                cropW = cropH * ratio;
            } else {
                cropH = cropW / ratio;
            }
        }
        cropRect.set(imageRect.centerX() - cropW / 2f, imageRect.centerY() - cropH / 2f,
                imageRect.centerX() + cropW / 2f, imageRect.centerY() + cropH / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        // dim everything of the image outside the crop window
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragMode != NONE)) {
            float thirdW = cropRect.width() / 3f;
            float thirdH = cropRect.height() / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, guidelinePaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, guidelinePaint);
            }
        }
        canvas.drawRect(cropRect, borderPaint);

        float l = cornerLength;
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left + l, cropRect.top, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.top, cropRect.left, cropRect.top + l, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right - l, cropRect.top, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.top + l, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.left + l, cropRect.bottom, cornerPaint);
        canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.left, cropRect.bottom - l, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom, cropRect.right - l, cropRect.bottom, cornerPaint);
        canvas.drawLine(cropRect.right, cropRect.bottom, cropRect.right, cropRect.bottom - l, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                if (dragMode != NONE) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (dragMode != NONE) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            default:
                return dragMode != NONE;
        }
    }

    /**
     * Only the four corners and the inside of the window can be grabbed here, so a resize always
     * moves two sides at once; in Android-Image-Cropper the edges can also be dragged, to move a
     * single side.
     */
    private int hitTest(float x, float y) {
        if (near(x, y, cropRect.left, cropRect.top)) return TOP_LEFT;
        if (near(x, y, cropRect.right, cropRect.top)) return TOP_RIGHT;
        if (near(x, y, cropRect.left, cropRect.bottom)) return BOTTOM_LEFT;
        if (near(x, y, cropRect.right, cropRect.bottom)) return BOTTOM_RIGHT;
        if (cropRect.contains(x, y)) return MOVE;
        return NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchRadius && Math.abs(y - py) <= touchRadius;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays where it is. */
    private void resizeTo(float x, float y) {
        boolean left = dragMode == TOP_LEFT || dragMode == BOTTOM_LEFT;
        boolean top = dragMode == TOP_LEFT || dragMode == TOP_RIGHT;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        float maxW = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        float w = clamp(left ? anchorX - x : x - anchorX, minCropSize, maxW);
        float h = clamp(top ? anchorY - y : y - anchorY, minCropSize, maxH);
        if (isFixedAspectRatio()) {
            float ratio = (float) aspectX / aspectY;
            // follow the larger of the two moves, then shrink to what fits
            if (w / h > ratio) {
                h = w / ratio;
            } else {
                w = h * ratio;
            }
            if (w > maxW) {
                w = maxW;
                h = w / ratio;
            }
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        cropRect.left = left ? anchorX - w : anchorX;
        cropRect.right = left ? anchorX : anchorX + w;
        cropRect.top = top ? anchorY - h : anchorY;
        cropRect.bottom = top ? anchorY : anchorY + h;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(Math.min(min, max), Math.min(value, max));
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }
}
