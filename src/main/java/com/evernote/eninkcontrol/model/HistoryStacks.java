/*
 * Holds the redo and undo PageAction lists, each created empty by the constructor.
 */
package com.evernote.eninkcontrol.model;

import java.util.ArrayList;

public class HistoryStacks {
    ArrayList<PageAction> redoStack;
    ArrayList<PageAction> undoStack;
    public HistoryStacks(){
        redoStack = new ArrayList<>();
        undoStack = new ArrayList<>();
    }
}
