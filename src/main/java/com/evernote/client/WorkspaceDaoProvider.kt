/*
 * Injection factory that asks its provider for an account on each get() and returns that account's
 * lazily created workspace repository.
 */
package com.evernote.client

import com.evernote.database.dao.WorkspaceRepository
import dagger.internal.Factory
import javax.inject.Provider

class WorkspaceDaoProvider(private val accountProvider: Provider<BaseAccount>) : Factory<WorkspaceRepository> {
    override fun get(): WorkspaceRepository = accountProvider.get().workspaceDao()
}
