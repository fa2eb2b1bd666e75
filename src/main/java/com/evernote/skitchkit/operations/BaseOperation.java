package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;

/**
 * An operation on a document that changes the area given by its bounding rectangle; the view
 * redraws that area after apply and unapply. Subclasses do the change and call super.
 */
public class BaseOperation implements DomOperation {

    private transient SkitchDomDocument mDocument;
    private transient RectF mBoundingRect;

    public BaseOperation() {
    }

    public BaseOperation(SkitchDomDocument document, RectF boundingRect) {
        mDocument = document;
        mBoundingRect = boundingRect;
    }

    public SkitchDomDocument getDocument() {
        return mDocument;
    }

    public void setDocument(SkitchDomDocument document) {
        mDocument = document;
    }

    public void setBoundingRect(RectF boundingRect) {
        mBoundingRect = boundingRect;
    }

    @Override
    public void apply() {
    }

    @Override
    public void unapply() {
    }

    @Override
    public RectF getDomBounds() {
        return mBoundingRect;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
