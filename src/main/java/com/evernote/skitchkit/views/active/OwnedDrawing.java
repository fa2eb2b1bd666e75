package com.evernote.skitchkit.views.active;

import android.graphics.Rect;

/**
 * A drawing that tells its owning view which region to redraw, instead of the view redrawing
 * everything on every step.
 */
public interface OwnedDrawing {

    void setOwner(OwnerListener owner);

    interface OwnerListener {
        /** rect null: redraw everything. */
        void invalidateRegion(ActiveElement drawing, Rect rect);
    }
}
