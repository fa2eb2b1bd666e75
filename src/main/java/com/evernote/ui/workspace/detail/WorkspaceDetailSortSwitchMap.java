/*
 * Holds two ordinal-indexed lookup tables filled when the class loads. One sends the
 * NOTEBOOK_HEADER and NOTE_HEADER view types to cases 1 and 2; the other sends
 * SortOrder.UPDATED_ASC and UPDATED_DESC to cases 1 and 2.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.database.dao.SortOrder;

public final class WorkspaceDetailSortSwitchMap {
    public static final int[] $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType = new int[WorkspaceDetailAdapter.ViewType.values().length];
    public static final int[] $SwitchMap$com$evernote$database$dao$SortOrder;

    static {
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType[WorkspaceDetailAdapter.ViewType.NOTEBOOK_HEADER.ordinal()] = 1;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType[WorkspaceDetailAdapter.ViewType.NOTE_HEADER.ordinal()] = 2;
        // Any other SortOrder reads 0 and so reaches the default branch.
        $SwitchMap$com$evernote$database$dao$SortOrder = new int[SortOrder.values().length];
        $SwitchMap$com$evernote$database$dao$SortOrder[SortOrder.UPDATED_ASC.ordinal()] = 1;
        $SwitchMap$com$evernote$database$dao$SortOrder[SortOrder.UPDATED_DESC.ordinal()] = 2;
    }
}
