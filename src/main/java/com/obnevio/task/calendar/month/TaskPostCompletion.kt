/*
 * Completion subscriber that posts its task to the month view model's taskLiveData once onComplete
 * fires.
 */
package com.obnevio.task.calendar.month

import com.evernote.task.model.Task
import app.composer.ComposerUtils as a_2

class TaskPostCompletion internal constructor(private val viewModel: MonthViewModel, private val task: Task) :
    a_2() {
    override fun onComplete() {
        viewModel.taskLiveData.postValue(task)
    }
}
