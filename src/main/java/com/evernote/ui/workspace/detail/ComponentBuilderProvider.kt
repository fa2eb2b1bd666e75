/*
 * Supplies a WorkspaceDetailComponent.Builder, from which the fragment's injecting component is
 * built.
 */
package com.evernote.ui.workspace.detail

interface ComponentBuilderProvider {
    fun getComponentBuilder2(): WorkspaceDetailComponent.Builder
}
