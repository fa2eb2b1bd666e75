package com.evernote.ui.workspace.detail

/**
 * The rows of a workspace's page: a header above the notebooks and one above the notes, then the
 * notebook and note rows.
 */
class WorkspaceDetailAdapter {

    enum class ViewType {
        NOTEBOOK_HEADER,
        NOTE_HEADER,
        NOTEBOOK,
        NOTE
    }
}
