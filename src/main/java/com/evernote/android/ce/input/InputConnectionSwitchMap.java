package com.evernote.android.ce.input;

/**
 * Maps InputConnectionEvent.Type constants to switch case indices.
 */
public final class InputConnectionSwitchMap {
    /**
     * Indexed by enum ordinal; a slot left at 0 means that constant has no case here.
     */
    public static final int[] $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type =
            new int[InputConnectionEvent.Type.values().length];

    static {
        InputConnectionEvent.Type beginBatchEdit = InputConnectionEvent.Type.BEGIN_BATCH_EDIT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[beginBatchEdit.ordinal()] = 1;
        InputConnectionEvent.Type endBatchEdit = InputConnectionEvent.Type.END_BATCH_EDIT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[endBatchEdit.ordinal()] = 2;
        InputConnectionEvent.Type setSelection = InputConnectionEvent.Type.SET_SELECTION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[setSelection.ordinal()] = 3;
        InputConnectionEvent.Type deleteSurroundingText = InputConnectionEvent.Type.DELETE_SURROUNDING_TEXT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[deleteSurroundingText.ordinal()] = 4;
        InputConnectionEvent.Type finishComposingText = InputConnectionEvent.Type.FINISH_COMPOSING_TEXT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[finishComposingText.ordinal()] = 5;
        InputConnectionEvent.Type commitText = InputConnectionEvent.Type.COMMIT_TEXT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[commitText.ordinal()] = 6;
        InputConnectionEvent.Type commitCompletion = InputConnectionEvent.Type.COMMIT_COMPLETION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[commitCompletion.ordinal()] = 7;
        InputConnectionEvent.Type setComposingRegion = InputConnectionEvent.Type.SET_COMPOSING_REGION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[setComposingRegion.ordinal()] = 8;
        InputConnectionEvent.Type requestCursorUpdates = InputConnectionEvent.Type.REQUEST_CURSOR_UPDATES;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[requestCursorUpdates.ordinal()] = 9;
        // Assignments run only once, when the class is first loaded; adding an enum constant
        // without a line here leaves its slot at 0.
        InputConnectionEvent.Type deleteSurroundingTextInCodePoints =
                InputConnectionEvent.Type.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[deleteSurroundingTextInCodePoints.ordinal()] = 10;
        InputConnectionEvent.Type setComposingText = InputConnectionEvent.Type.SET_COMPOSING_TEXT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[setComposingText.ordinal()] = 11;
        InputConnectionEvent.Type clearMetaKeyStates = InputConnectionEvent.Type.CLEAR_META_KEY_STATES;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[clearMetaKeyStates.ordinal()] = 12;
        InputConnectionEvent.Type performPrivateCommand = InputConnectionEvent.Type.PERFORM_PRIVATE_COMMAND;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[performPrivateCommand.ordinal()] = 13;
        InputConnectionEvent.Type sendKeyEvent = InputConnectionEvent.Type.SEND_KEY_EVENT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[sendKeyEvent.ordinal()] = 14;
        InputConnectionEvent.Type commitCorrection = InputConnectionEvent.Type.COMMIT_CORRECTION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[commitCorrection.ordinal()] = 15;
        InputConnectionEvent.Type commitContent = InputConnectionEvent.Type.COMMIT_CONTENT;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[commitContent.ordinal()] = 16;
        InputConnectionEvent.Type performEditorAction = InputConnectionEvent.Type.PERFORM_EDITOR_ACTION;
        $SwitchMap$com$evernote$android$ce$input$InputConnectionEvent$Type[performEditorAction.ordinal()] = 17;
        // This second array is filled with the same numbers but is local to the static block and
        // is discarded when it ends; only the public field keeps the mapping.
        int[] mapping = new int[InputConnectionEvent.Type.values().length];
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
