package com.evernote.ui

import com.evernote.ui.notebook.NotebookCursorLoader
import workspace.WorkspaceNotebook

/**
 * One selectable row of the notebook picker: a notebook, a workspace or a co-space (velviTra).
 *
 * guid is the notebook (or space) guid; linkedGuid is the linked notebook guid for linked and
 * business notebooks, the space id for a co-space notebook. privilege holds the restriction
 * flags (0 = no restriction).
 */
class NotebookItem(
    val isBusiness: Boolean,
    val guid: String?,
    val linkedGuid: String?,
    val isLinked: Boolean,
    val name: String?,
    val isGroup: Boolean,
    var noteCount: Int,
    val privilege: Int,
    var selectionState: SelectionState,
    val isVelviTra: Boolean
) {

    /** A notebook row read from the notebook cursor (own, linked or business). */
    constructor(state: NotebookCursorLoader.NotebookFilterState, isGroup: Boolean, noteCount: Int, selectionState: SelectionState) : this(
        state.businessType != 0,
        state.notebookGuid,
        state.linkedGuid,
        state.linkedGuid != null,
        state.name,
        isGroup,
        noteCount,
        0,
        selectionState,
        false
    )

    /** A notebook of a workspace; the workspace's backing notebook is the group row. */
    constructor(nb: WorkspaceNotebook, isBusiness: Boolean, isGroup: Boolean, selectionState: SelectionState) : this(
        isBusiness,
        nb.guid,
        nb.guid,
        true,
        nb.name,
        isGroup,
        0,
        nb.restrictions ?: 0,
        selectionState,
        false
    )

    val isEnabled: Boolean
        get() = selectionState == SelectionState.ENABLED

    /** True when guid names this item (the notebook guid or the linked guid), ignoring case. */
    fun matches(guid: String?): Boolean =
        guid != null && (guid.equals(this.guid, true) || guid.equals(linkedGuid, true))
}
