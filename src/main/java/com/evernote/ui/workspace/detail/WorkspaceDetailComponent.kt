/*
 * Injector for WorkspaceDetailFragment; its Builder takes the fragment via setFragment, then
 * build() creates the component.
 */
package com.evernote.ui.workspace.detail

interface WorkspaceDetailComponent {

    fun inject8(workspaceDetailFragment: WorkspaceDetailFragment)

    interface Builder {
        fun setFragment(fragment: WorkspaceDetailFragment): Builder

        fun build(): WorkspaceDetailComponent
    }
}
