/*
 * Lookup tables, built once when the class is first loaded, that turn a
 * WorkspaceDetailAdapter.ViewType into a small case number. Each of the three arrays is indexed by
 * ordinal() and sized from values().length, so it has one slot per constant. A switch on the
 * stored number picks a branch, and slots never assigned read 0.
 */
package com.evernote.ui.workspace.detail;

public final class WorkspaceDetailHeaderSwitchMap {
    public static final int[] $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType = new int[WorkspaceDetailAdapter.ViewType.values().length];
    public static final int[] $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$1;
    public static final int[] $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$2;

    static {
        // The four constants are read once into locals and reused to fill all three tables.
        WorkspaceDetailAdapter.ViewType notebookHeader = WorkspaceDetailAdapter.ViewType.NOTEBOOK_HEADER;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType[notebookHeader.ordinal()] = 1;
        WorkspaceDetailAdapter.ViewType noteHeader = WorkspaceDetailAdapter.ViewType.NOTE_HEADER;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType[noteHeader.ordinal()] = 2;
        WorkspaceDetailAdapter.ViewType notebook = WorkspaceDetailAdapter.ViewType.NOTEBOOK;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType[notebook.ordinal()] = 3;
        WorkspaceDetailAdapter.ViewType note = WorkspaceDetailAdapter.ViewType.NOTE;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType[note.ordinal()] = 4;
        // This second table gives NOTE 3 and NOTEBOOK 4, the reverse of the first and third
        // tables, so a switch on it must follow that order. For example, NOTE maps to 4 in the
        // first table but to 3 here.
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$1 = new int[WorkspaceDetailAdapter.ViewType.values().length];
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$1[notebookHeader.ordinal()] = 1;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$1[noteHeader.ordinal()] = 2;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$1[note.ordinal()] = 3;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$1[notebook.ordinal()] = 4;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$2 = new int[WorkspaceDetailAdapter.ViewType.values().length];
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$2[notebookHeader.ordinal()] = 1;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$2[noteHeader.ordinal()] = 2;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$2[notebook.ordinal()] = 3;
        $SwitchMap$com$evernote$ui$workspace$detail$WorkspaceDetailAdapter$ViewType$2[note.ordinal()] = 4;
    }
}
