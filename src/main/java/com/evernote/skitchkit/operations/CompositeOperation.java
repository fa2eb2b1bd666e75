/*
 * Groups operations into one undo step. Parts run in the order they were added and are undone
 * last-first, so a part that relies on an earlier part's result is undone before that part.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Several operations undone and redone as one: applied in the order added, unapplied in reverse.
 * Its bounds are the union of the parts' bounds.
 */
public abstract class CompositeOperation implements DomOperation {

    private final List<UndoableAction> mOperations = new ArrayList<>();

    public void addOperation(UndoableAction operation) {
        // Null parts are ignored, so every stored part can be called without checks.
        if (operation != null) {
            mOperations.add(operation);
        }
    }

    public List<UndoableAction> getOperations() {
        return mOperations;
    }

    @Override
    public void apply() {
        for (UndoableAction operation : mOperations) {
            operation.apply();
        }
    }

    @Override
    public void unapply() {
        for (int i = mOperations.size() - 1; i >= 0; i--) {
            mOperations.get(i).unapply();
        }
    }

    @Override
    public RectF getDomBounds() {
        RectF bounds = null;
        for (UndoableAction operation : mOperations) {
            if (operation instanceof DomOperation) {
                RectF part = ((DomOperation) operation).getDomBounds();
                if (part != null) {
                    if (bounds == null) {
                        // Copies the first part's rectangle so the union does not change that
                        // part's own bounds. Parts that are not DomOperations or that give null
                        // bounds are skipped, and null is returned when no part gives any.
                        bounds = new RectF(part);
                    } else {
                        bounds.union(part);
                    }
                }
            }
        }
        return bounds;
    }
}
