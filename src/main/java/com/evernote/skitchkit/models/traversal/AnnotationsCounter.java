/*
 * Counts vector, arrow, text and stamp visits while the inherited traverser walks a node and all
 * of its descendants. Each count call replaces the totals held in a field, so counts on one
 * instance are not independent if they overlap. Which counter a node raises depends on which
 * execute overload its acceptVisitor calls.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

/**
 * Counts the annotations of a document by kind; bitmaps and layers are not annotations.
 */
public class AnnotationsCounter extends DaltetroDomTraverser {

    /** The counts found in one document. */
    public static class AnnotationsCount {
        public int vectors;
        public int arrows;
        public int texts;
        public int stamps;

        public int getTotal() {
            // For example 2 vectors, 1 arrow, 3 texts and no stamps give 6.
            return vectors + arrows + texts + stamps;
        }

        public boolean hasAnnotations() {
            return getTotal() > 0;
        }
    }

    private AnnotationsCount mCount;

    public AnnotationsCount getAnnotationsCount(SkitchDomNode document) {
        // A fresh object per call, so a result returned earlier is not changed by later counts.
        mCount = new AnnotationsCount();
        // A disabled traverser visits nothing, leaving every count at 0.
        traverseNodes(document);
        return mCount;
    }

    /**
     * Plain nodes and layers add nothing.
     */
    @Override
    public void execute(SkitchDomNode node) {
    }

    @Override
    public void execute(SkitchDomVector vector) {
        mCount.vectors++;
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        mCount.arrows++;
    }

    /**
     * Bitmaps are visited but not counted.
     */
    @Override
    public void execute(SkitchDomBitmap bitmap) {
    }

    @Override
    public void execute(SkitchDomText text) {
        mCount.texts++;
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        mCount.stamps++;
    }
}
