/*
 * Maps only the NOTEBOOK and NOTE view-type ordinals to cases 1 and 2; every other view type reads
 * 0 and so reaches a switch's default branch.
 */
package com.evernote.ui.workspace.detail;

public final class WorkspaceDetailItemSwitchMap {
    public static final int[] $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType = new int[WorkspaceDetailAdapter.ViewType.values().length];

    static {
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType[WorkspaceDetailAdapter.ViewType.NOTEBOOK.ordinal()] = 1;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType[WorkspaceDetailAdapter.ViewType.NOTE.ordinal()] = 2;
    }
}
