/*
 * Builds a lookup table from InputConnectionHandler.InputConnectionAction constants to small
 * positive case numbers, so that a switch can branch on an action by indexing this array with the
 * action's ordinal and switching on the int stored there. The table is one static field, filled
 * once by the static initializer when the class is first loaded. Seventeen actions receive the
 * numbers 1 to 17 in the order listed. Any other constant the enum may have keeps the default 0.
 */
package com.evernote.android.ce.input;

/**
 * Maps InputConnectionHandler.InputConnectionAction constants to switch case indices.
 */
public final class InputConnectionSwitchMap {
    /**
     * Sized by the number of action constants, so every ordinal is an in-range index; an entry
     * left unassigned reads as 0, which matches no numbered case and so falls to a switch's
     * default branch.
     */
    public static final int[] $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type =
            new int[InputConnectionHandler.InputConnectionAction.values().length];

    static {
        // Each pair of lines reads one constant and stores its case number at that constant's
        // ordinal; the numbers follow the listing order here rather than the enum's declaration
        // order, so an ordinal and its case number need not be equal.
        InputConnectionHandler.InputConnectionAction beginBatchEdit = InputConnectionHandler.InputConnectionAction.BEGIN_BATCH_EDIT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[beginBatchEdit.ordinal()] = 1;
        InputConnectionHandler.InputConnectionAction endBatchEdit = InputConnectionHandler.InputConnectionAction.END_BATCH_EDIT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[endBatchEdit.ordinal()] = 2;
        InputConnectionHandler.InputConnectionAction setSelection = InputConnectionHandler.InputConnectionAction.SET_SELECTION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[setSelection.ordinal()] = 3;
        InputConnectionHandler.InputConnectionAction deleteSurroundingText = InputConnectionHandler.InputConnectionAction.DELETE_SURROUNDING_TEXT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[deleteSurroundingText.ordinal()] = 4;
        InputConnectionHandler.InputConnectionAction finishComposingText = InputConnectionHandler.InputConnectionAction.FINISH_COMPOSING_TEXT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[finishComposingText.ordinal()] = 5;
        InputConnectionHandler.InputConnectionAction commitText = InputConnectionHandler.InputConnectionAction.COMMIT_TEXT;
        // For example, whatever ordinal COMMIT_TEXT has, the entry at that index becomes 6, so a
        // switch reading this table takes its case 6 branch for that action.
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[commitText.ordinal()] = 6;
        InputConnectionHandler.InputConnectionAction commitCompletion = InputConnectionHandler.InputConnectionAction.COMMIT_COMPLETION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[commitCompletion.ordinal()] = 7;
        InputConnectionHandler.InputConnectionAction setComposingRegion = InputConnectionHandler.InputConnectionAction.SET_COMPOSING_REGION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[setComposingRegion.ordinal()] = 8;
        InputConnectionHandler.InputConnectionAction requestCursorUpdates = InputConnectionHandler.InputConnectionAction.REQUEST_CURSOR_UPDATES;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[requestCursorUpdates.ordinal()] = 9;
        InputConnectionHandler.InputConnectionAction deleteSurroundingTextInCodePoints =
                InputConnectionHandler.InputConnectionAction.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[deleteSurroundingTextInCodePoints.ordinal()] = 10;
        InputConnectionHandler.InputConnectionAction setComposingText = InputConnectionHandler.InputConnectionAction.SET_COMPOSING_TEXT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[setComposingText.ordinal()] = 11;
        InputConnectionHandler.InputConnectionAction clearMetaKeyStates = InputConnectionHandler.InputConnectionAction.CLEAR_META_KEY_STATES;
        // No two listed actions share a case number, so each one reaches a branch of its own.
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[clearMetaKeyStates.ordinal()] = 12;
        InputConnectionHandler.InputConnectionAction performPrivateCommand = InputConnectionHandler.InputConnectionAction.PERFORM_PRIVATE_COMMAND;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[performPrivateCommand.ordinal()] = 13;
        InputConnectionHandler.InputConnectionAction sendKeyEvent = InputConnectionHandler.InputConnectionAction.SEND_KEY_EVENT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[sendKeyEvent.ordinal()] = 14;
        InputConnectionHandler.InputConnectionAction commitCorrection = InputConnectionHandler.InputConnectionAction.COMMIT_CORRECTION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[commitCorrection.ordinal()] = 15;
        InputConnectionHandler.InputConnectionAction commitContent = InputConnectionHandler.InputConnectionAction.COMMIT_CONTENT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[commitContent.ordinal()] = 16;
        // This assignment, case 17, completes the table; a constant added to the enum later keeps
        // 0 at its ordinal until a line for it is added here.
        InputConnectionHandler.InputConnectionAction performEditorAction = InputConnectionHandler.InputConnectionAction.PERFORM_EDITOR_ACTION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[performEditorAction.ordinal()] = 17;
        int[] mapping = new int[InputConnectionHandler.InputConnectionAction.values().length];
        mapping[beginBatchEdit.ordinal()] = 1;
        mapping[endBatchEdit.ordinal()] = 2;
        mapping[setSelection.ordinal()] = 3;
        mapping[deleteSurroundingText.ordinal()] = 4;
        mapping[finishComposingText.ordinal()] = 5;
        mapping[commitText.ordinal()] = 6;
        mapping[commitCompletion.ordinal()] = 7;
        mapping[setComposingRegion.ordinal()] = 8;
        mapping[requestCursorUpdates.ordinal()] = 9;
        mapping[deleteSurroundingTextInCodePoints.ordinal()] = 10;
        mapping[setComposingText.ordinal()] = 11;
        mapping[clearMetaKeyStates.ordinal()] = 12;
        mapping[performPrivateCommand.ordinal()] = 13;
        mapping[sendKeyEvent.ordinal()] = 14;
        mapping[commitCorrection.ordinal()] = 15;
        mapping[commitContent.ordinal()] = 16;
        mapping[performEditorAction.ordinal()] = 17;
    }
}
