package com.evernote.eninkcontrol.model;

import com.evernote.eninkcontrol.pageview.PageView2;

public class UndoRedoManager {
    PageView2 pageView;

    /**
     * Both lists keep the newest entry at index 0; entries are added and removed at the front.
     */
    HistoryStacks stacks = new HistoryStacks();
    int lastRedoCount = 0;
    int lastUndoCount = 0;

    boolean isRedoing;
    boolean isUndoing;

    public UndoRedoManager(PageView2 pageView){
        this.pageView = pageView;
    }

    /**
     * True while at least one undo entry is stored.
     */
    public boolean canUndo(){
        return stacks.undoStack.size() > 0;
    }

    public boolean canRedo(){
        return stacks.redoStack.size() > 0;
    }

    public void clearUndo(){
        if( !stacks.undoStack.isEmpty() ){
            stacks.undoStack.clear();
            trimAndNotify();
        }
    }

    // Keeps at most 25 redo entries and tells the page view when a stack becomes empty or non-empty.
    void trimAndNotify(){

        boolean trimmed = false;
        if( stacks.redoStack.size()>25 ){
            trimmed = true;

            while( stacks.redoStack.size()>25 ) {
                stacks.redoStack.remove( stacks.redoStack.size()-1 );;
            }
        }
        if( trimmed ) {
            // The recursive call finds the size already at 25 and only updates the counters, so
            // the outer pass sees no change.
            trimAndNotify();
        }

        boolean updateRedoBtn = false;
        boolean updateUndoBtn = false;
        // The button refresh happens only when a stack switches between empty and non-empty, e.g.
        // 0 to 3 or 1 to 0, not 2 to 3.
        int oldCount = lastRedoCount;
        lastRedoCount = stacks.redoStack.size();
        if( oldCount!=lastRedoCount && (oldCount==0 || lastRedoCount==0) )
            updateRedoBtn = true;

        oldCount = lastUndoCount;
        lastUndoCount = stacks.undoStack.size();
        if( oldCount!=lastUndoCount && (oldCount==0 || lastUndoCount==0) )
            updateUndoBtn = true;

        if( updateRedoBtn||updateUndoBtn )
            pageView.updateUndoRedoButtons();
    }

    /**
     * Does nothing while an undo or redo is already applying an action, so a push made during
     * apply is filed on the opposite stack rather than starting a new undo.
     */
    public void undo(){
        if( isRedoing || isUndoing )
            return;

        boolean isEmpty;
        isEmpty = stacks.undoStack.size()>0 ? false : true;
        if( isEmpty )
            return;

        isUndoing = true;

        // Takes the newest entry; applyAction is expected to push the inverse, which lands on the
        // redo stack because isUndoing is set.
        PageAction action = stacks.undoStack.remove(0);
        pageView.applyAction( action );

        isUndoing = false;

        trimAndNotify();
    }

    /**
     * A push during undo goes to redo and a push during redo goes to undo; an ordinary push clears
     * the redo stack and records the action on the undo stack. A null action is ignored with no
     * notification.
     */
    public void push(PageAction action) {
        if (action == null) {
            return;
        } else if (isRedoing) {
            stacks.undoStack.add(0, action);
        } else if (isUndoing) {
            stacks.redoStack.add(0, action);
        } else {
            stacks.redoStack.clear();
            stacks.undoStack.add(0, action);
        }

        trimAndNotify();
    }

    /**
     * Mirrors undo: the newest redo entry is applied with isRedoing set, so its pushed inverse
     * goes to the undo stack.
     */
    public void redo(){
        if( isRedoing || isUndoing || stacks.redoStack.size()<=0 )
            return;

        isRedoing = true;
        PageAction action = stacks.redoStack.remove( 0 );
        pageView.applyAction( action );
        isRedoing = false;

        trimAndNotify();

    }
}
