package com.evernote.skitchkit.models;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import java.util.UUID;

import transform.ViewTransform;

public class SkitchDomBitmapImpl extends SkitchDomNodeImpl implements SkitchDomBitmap {

    public static final String TYPE = "Bitmap";

    private transient Bitmap mBitmap;
    private String mUri;
    private SkitchDomRect mFrame;
    private SkitchDomRect mCropRect;
    private boolean mNeedingRewriting;

    public SkitchDomBitmapImpl() {
        super(TYPE);
    }

    protected SkitchDomBitmapImpl(String type) {
        super(type);
    }

    /** A bitmap stored under its guid; the frame is the bitmap's own size. */
    public SkitchDomBitmapImpl(UUID guid, Bitmap bitmap) {
        this();
        setGuid(guid);
        mUri = guid.toString();
        setBitmap(bitmap);
        if (bitmap != null) {
            mFrame = new SkitchDomRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mFrame == null && bitmap != null) {
            mFrame = new SkitchDomRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public void setUri(String uri) {
        mUri = uri;
    }

    @Override
    public SkitchDomRect getFrame() {
        return mFrame;
    }

    @Override
    public void setFrame(SkitchDomRect frame) {
        mFrame = frame;
    }

    @Override
    public SkitchDomRect getCropRect() {
        return mCropRect;
    }

    @Override
    public void setCropRect(SkitchDomRect cropRect) {
        mCropRect = cropRect;
    }

    @Override
    public ViewTransform getFrameToBitmapMatrix() {
        ViewTransform transform = new ViewTransform();
        if (mFrame != null && mBitmap != null) {
            transform.setRectToRect(mFrame.getRectF(),
                    new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), Matrix.ScaleToFit.FILL);
        }
        return transform;
    }

    @Override
    public float getPivotX() {
        return mFrame == null ? 0f : mFrame.getX();
    }

    @Override
    public float getPivotY() {
        return mFrame == null ? 0f : mFrame.getY();
    }

    @Override
    public boolean isNeedingRewriting() {
        return mNeedingRewriting;
    }

    @Override
    public void setNeedingRewriting(boolean needingRewriting) {
        mNeedingRewriting = needingRewriting;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute((SkitchDomBitmap) this);
    }
}
