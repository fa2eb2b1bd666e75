package com.evernote.ui.workspace.detail

import com.evernote.ui.MviView

/**
 * The view emits untyped events of type Any.
 */
interface WorkspaceDetailView : MviView<Any>
