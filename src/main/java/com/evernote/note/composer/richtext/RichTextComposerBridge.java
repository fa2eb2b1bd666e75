package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

import app.undo.UndoManager;

/**
 * Interface for back channel from Rich text view to the Editor
 */
public class RichTextComposerBridge
{

    /**
     * All calls are forwarded to this composer; it is set once in the constructor.
     */
    private RichTextComposer composer;

    public RichTextComposerBridge(RichTextComposer composer)
    {
        this.composer = composer;
    }

    /**
     * message to Rich text composer to update the views based on the given ranges.
     */
    public void updateViews(RichViewGroup focussedView, RichViewGroup[] editedViews)
    {
        composer.onViewsEdited(focussedView, editedViews);
    }

    public UndoManager getEditor()
    {
        // The cast throws ClassCastException if the composer's editor is not an UndoManager.
        return (UndoManager) composer.getEditor();
    }

    public void setFocusedView(RichViewGroup rvg)
    {
        composer.setFocussedRvg(rvg);
    }

    public void onViewClicked(RichViewGroup view)
    {
        composer.onViewClicked(view);
    }
}
