/*
 * Creates a stamp node from the stamp tool's frame, tail angle and name, gives it a fresh random
 * GUID, and adds or removes it as an undoable step. transformRect is applied to a new rect built
 * from the tool's frame, not to the tool's frame object itself. getAnalyticsString maps five known
 * stamp names to short labels and otherwise reports the name in lowercase.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.views.active.StampTool;
import transform.ViewTransform;
import stamps.StampPackLoader;
import stamps.StampPackLoaderImpl;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class StampOperation implements DomOperation, UndoableAction {

    private SkitchDomStamp mStamp;
    private transient RectF bounds;
    private SkitchDomDocument mDocument;

    public StampOperation(StampTool stampTool, ViewTransform viewTransform, SkitchDomDocument doc, StampPackLoader stampPackLoader) {
        SkitchDomRect oldRect = stampTool.getFrame();
        SkitchDomRect newRect = new SkitchDomRect(oldRect);
        viewTransform.transformRect(newRect);
        mStamp = new SkitchDomStampImpl();
        mStamp.setFrame(newRect);
        // The tail angle is stored as the tool reports it; only the frame goes through the
        // transform.
        mStamp.setTailAngleInDegrees(stampTool.getTailAngleInDegrees());
        mStamp.setStampName(stampTool.getStampName());
        // A random UUID gives each operation's stamp its own id, even when two are built from the
        // same tool state.
        mStamp.setGuid(UUID.randomUUID());

        // Throws NullPointerException when stampPackLoader is null and ClassCastException when it
        // is not a StampPackLoaderImpl.
        Objects.requireNonNull((StampPackLoaderImpl) stampPackLoader);

        mDocument = doc;

        // Bounds are taken from the transformed frame, so they match the stored stamp.
        bounds = newRect.getRectF();
    }

    @Override
    public void apply() {
        if (mDocument != null && mStamp != null) {
            mDocument.add(mStamp);
        }
    }

    @Override
    public String getAnalyticsString() {
        String stampName = mStamp.getStampName();

        // equalsIgnoreCase lets the known names match regardless of letter case.
        if (stampName.equalsIgnoreCase("com.evernote.daltetro.approved")) {
            return "stamp_check";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.exclaim")) {
            return "stamp_bang";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.perfect")) {
            return "stamp_heart";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.question")) {
            return "stamp_question";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.rejected")) {
            return "stamp_x";
        } else {
            // Locale.US keeps lowercasing free of locale-specific rules such as the Turkish
            // dotless i.
            return stampName.toLowerCase(Locale.US);
        }
    }

    @Override
    public RectF getDomBounds() {
        return bounds;
    }

    @Override
    public void unapply() {
        if (mDocument != null && mStamp != null) {
            mDocument.remove(mStamp);
        }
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
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
