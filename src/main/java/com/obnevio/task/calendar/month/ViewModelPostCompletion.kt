/*
 * Works like TaskPostCompletion but takes a nullable task, which it posts to taskLiveData on
 * completion.
 */
package com.obnevio.task.calendar.month

import com.evernote.task.model.Task
import app.composer.ComposerUtils as a_2

class ViewModelPostCompletion internal constructor(private val viewModel: MonthViewModel, private val task: Task?) :
    a_2() {
    override fun onComplete() {
        viewModel.taskLiveData.postValue(task)
    }
}
