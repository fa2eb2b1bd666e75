/*
 * Contract for each reversible edit: apply and unapply perform and undo it, and the flags tell the
 * caller about the back stack, drawing view and tool afterward.
 */
package com.evernote.skitchkit.operations;

import java.io.Serializable;

public interface UndoableAction extends Serializable {
    public void apply();
    public void unapply();
    public boolean shouldAddToBackstack();
    public String getAnalyticsString();

    public boolean shouldRemoveCurrentDrawingViewImmediately();
    public boolean shouldRemoveCurrentDrawingViewWithDelay();

    public boolean shouldResetToDefaultTool();
}
