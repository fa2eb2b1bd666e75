/*
 * The constructor does all the work: it maps the tool rectangle into document space, checks it
 * against the frame and crop of the background layer's first child, reads the covered pixels, and
 * builds a blocky copy by scaling down and back up without filtering. Any early return leaves
 * mShouldPutOnBackstack false and mNewBitmap null, so apply adds nothing and shouldAddToBackstack
 * reports false. apply appends the result to the background layer's children; unapply removes it
 * through the document.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.BitmapLoader;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomPixelateBitmap;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.PixelateTool;
import app.canvas.CanvasModel;

/**
 * Pixelates the part of the background bitmap under the tool's rectangle and adds the result
 * to the background layer as a SkitchDomPixelateBitmap.
 */
public class PixelateOperation implements UndoableAction {

    private transient RectF viewRect;
    private transient RectF bitmapRect;
    private boolean mShouldPutOnBackstack;
    private SkitchDomDocument mDoc;
    private SkitchDomPixelateBitmap mNewBitmap;

    /**
     * Rounds to the nearest int but returns at least 1 for a result of 0, so the block counts and
     * sizes below are never 0 and the scaled bitmap always has positive dimensions.
     */
    private int roundNonZero(float dim) {
        int i = Math.round(dim);
        if (i==0) {
            return 1;
        } else {
            return i;
        }
    }

    public PixelateOperation(PixelateTool pixelateTool, DaltetroActiveDrawingView overlay) {
        CanvasModel viewState = overlay.getViewState();
        mDoc = viewState.getDocument();
        viewRect = new RectF();
        bitmapRect = new RectF();

        android.graphics.Rect r = pixelateTool.getRect();
        // viewRect is filled with the tool rectangle after the view state's view-to-model mapping;
        // from here on it is in document coordinates.
        viewState.getViewToModelTransform().mapRect(viewRect, new RectF(r));

        // find the background bitmap the pixelation region may overlap
        if (mDoc == null) {
            // Without a document nothing is built, so the operation stays a no-op.
            return;
        }
        SkitchDomNodeImpl bg = mDoc.getBackgroundLayer();
        SkitchDomBitmap bitmap = null;

        // the first child of the background layer is its bitmap
        if (bg.getChildren() != null && bg.getChildren().size() != 0) {
            // The cast throws ClassCastException if the first child is some other node type.
            bitmap = (SkitchDomBitmap) bg.getChildren().get(0);
        }

        if (bitmap == null) {
            return;
        }

        // extract the bitmap...
        Bitmap b = bitmap.getBitmap();

        // something is wrong
        if (b == null) {
            return;
        }

        Rect bitmapFrame = bitmap.getFrame().getRect();

        // if no overlap, return...
        if (viewRect.top > bitmapFrame.bottom || viewRect.left > bitmapFrame.right
                || viewRect.right < bitmapFrame.left || viewRect.bottom < bitmapFrame.top) {
            return;
        }

        Rect cropRect;
        // Without a crop, the whole frame is the usable area.
        if (bitmap.getCropRect() != null) {
            cropRect = bitmap.getCropRect().getRect();
        } else {
            cropRect = bitmap.getFrame().getRect();
        }

        // if anything outside of the cropped part of the bitmap, adjust view rect
        if (!RectF.intersects(viewRect, new RectF(cropRect))) {
            // bail.
            viewRect = new RectF(0, 0, 0, 0);
        } else {
            // crop what actually gets pixelated
            if (viewRect.right > cropRect.right) {
                viewRect.right = cropRect.right;
            }
            if (viewRect.left < cropRect.left) {
                viewRect.left = cropRect.left;
            }
            if (viewRect.bottom > cropRect.bottom) {
                viewRect.bottom = cropRect.bottom;
            }
            if (viewRect.top < cropRect.top) {
                viewRect.top = cropRect.top;
            }
        }

        // map view rect to bitmap rect
        bitmap.getFrameToBitmapMatrix().mapRect(bitmapRect, viewRect);

        // The casts truncate, e.g. a width of 99.7 pixels becomes 99.
        final int w = (int) (bitmapRect.right - bitmapRect.left);
        final int h = (int) (bitmapRect.bottom - bitmapRect.top);


        if (w == 0 || h == 0) {
            return;
        }

        // getPixels reads a w by h block starting at the truncated left and top, with a row stride
        // of w.
        int pixels[] = new int[w * h];
        b.getPixels(pixels, 0, w, (int) bitmapRect.left, (int) bitmapRect.top, w, h);
        // RGB_565 has no alpha channel, so any transparency in the source pixels is not kept in
        // the copy.
        Bitmap pb = BitmapLoader.allocateBitmap("DaltetroPixelateOperation", w, h, Bitmap.Config.RGB_565);
        pb.setPixels(pixels, 0, w, 0, 0, w, h);

        int side;

        // dynamically set the rectangle size for this pixelated bitmap...
        if (h < 64 || w < 64) {
            side = 6;
        } else {
            side = 16;
        }

        // Integer division happens before rounding. For w=200, h=100: side 16, num_v 6, num_h 12,
        // small_h 16, small_w 16, so the region is shrunk to 16 by 16 pixels before being
        // stretched back.
        int num_v = roundNonZero(h / side);
        int num_h = roundNonZero(w / side);


        int small_h = roundNonZero(h / num_v);
        int small_w = roundNonZero(w / num_h);

        // downsize the image...
        Bitmap sb = Bitmap.createScaledBitmap(pb, small_w, small_h, false);

        // and upscale it back to the actual size we'll be putting in the pixelated rect
        Bitmap bbb = Bitmap.createScaledBitmap(sb, w, h, false);

        // The new node's frame is the clamped document rectangle, so the pixelated image covers
        // exactly the area that was read.
        SkitchDomRect rectangle = new SkitchDomRect(viewRect);
        mNewBitmap = new SkitchDomPixelateBitmap();
        mNewBitmap.setFrame(rectangle);
        mNewBitmap.setBitmap(bbb);

        mShouldPutOnBackstack = true;

        // createScaledBitmap can hand back its input when sizes already match, so each
        // intermediate is recycled only if it is not the object kept as the result.
        if (pb != bbb) {
            pb.recycle();
        }
        if (sb != bbb) {
            sb.recycle();
        }
    }


    @Override
    public void apply() {
        if(mDoc != null && (mDoc.getBackgroundLayer() != null) && mShouldPutOnBackstack) {
            // The bitmap is appended straight to the background layer's children list rather than
            // added through the document, placing it above the existing background bitmap in that
            // layer.
            mDoc.getBackgroundLayer().getChildren().add(mNewBitmap);
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        return mShouldPutOnBackstack;
    }

    @Override
    public void unapply() {
        if(mDoc != null) {
            // Removal goes through the document, not through the background layer's list that
            // apply wrote to.
            mDoc.remove(mNewBitmap);
        }
    }

    @Override
    public String getAnalyticsString() {
        return "pixelate_tool";
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
