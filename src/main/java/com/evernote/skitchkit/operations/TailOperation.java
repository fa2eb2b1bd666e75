/*
 * Sets the tail angle of an existing stamp and restores the previous angle on undo. The previous
 * angle is read once in the constructor, so unapply restores the value from construction time, not
 * from when apply ran.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

public class TailOperation implements UndoableAction {

    private final SkitchDomStamp mStamp;
    private Integer mTailPos;
    private Integer mOldStampDegrees;

    public TailOperation(SkitchDomStamp stamp) {
        // With no angle given, the tail is set to 180 degrees.
        this(stamp, 180);
    }

    public TailOperation(SkitchDomStamp stamp, Integer tailRotation) {
        mStamp = stamp;
        mTailPos = tailRotation;
        // Captured before apply changes anything, so unapply can put this value back.
        mOldStampDegrees = stamp.getTailAngleInDegrees();
    }

    @Override
    public void apply() {
        mStamp.setTailAngleInDegrees(mTailPos);
    }

    @Override
    public void unapply() {
        mStamp.setTailAngleInDegrees(mOldStampDegrees);
    }

    @Override
    public String getAnalyticsString() {
        return "tail_added";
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
        // Unlike the shape-creating operations, a tail change neither removes the drawing view nor
        // resets the tool.
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
