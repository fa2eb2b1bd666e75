/*
 * Returns the view model's sort order as it is when called.
 */
package com.evernote.messaging.notesoverview

import java.util.concurrent.Callable

internal class ViewModelCallable(private val viewModel: SharedWithMeViewModel) : Callable<Any> {
    override fun call(): Any = viewModel.sortOrder
}
