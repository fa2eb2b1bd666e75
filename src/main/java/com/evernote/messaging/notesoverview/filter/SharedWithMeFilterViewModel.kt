/*
 * Builds the filter screen's state from message data: recent senders capped at three, plus a fresh
 * load each time a view-all result arrives. setUpStreams merges both sources, starts with an empty
 * state and binds the result; any error is logged and replaced by the empty state.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.AttachmentSender
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import logging.Logger2
import io.reactivex.Observable as Observable2
import app.filter.SharedWithMeFilterResult
import app.filter.SharedWithMeFilterState

class SharedWithMeFilterViewModel(private val messageUtil: MessageUtil) : ObservableViewModel<SharedWithMeFilterState, SharedWithMeFilterResult>() {

    override fun setUpStreams() {
        // Shared so one upstream subscription serves this chain; equal consecutive lists are
        // dropped before capping.
        val latestSenders = messageUtil
                .observeThreads(4)
                .share()
                .distinctUntilChanged()
                .map(StateMapper)

        // Each view-all result starts another loadState stream, and Int.MAX_VALUE lets all of them
        // stay subscribed at once next to the sender stream.
        val foo: Observable2<SharedWithMeFilterState> = Observable2.merge(latestSenders.startWith(SharedWithMeFilterState.EMPTY_STATE),
                this.uiEvents()
                        .flatMap({
                            when (it) {
                                is SharedWithMeFilterResult.SharedWithMeFilterResultEmpty -> loadState(this)
                            }
                        }, false, Int.MAX_VALUE))

        // After an error the empty state is emitted and the stream completes, so no further
        // updates arrive.
        val bar = foo
                .doOnError(ErrorLogger)
                .onErrorReturnItem(SharedWithMeFilterState.EMPTY_STATE)

        bindState(bar)

    }

    companion object {

        fun loadState(viewModel: SharedWithMeFilterViewModel): Observable2<SharedWithMeFilterState> = viewModel
                .messageUtil
                .observeUnreadCount()
                .share()
                .distinctUntilChanged()
                .map(ListToStateMapper)
    }

    // keeps at most three senders and flags whether there were more
    private object StateMapper : Function<List<AttachmentSender>, SharedWithMeFilterState> {

        /**
         * For five senders the first three are kept and the flag is true; for three, all are kept
         * and it is false.
         */
        override fun apply(users: List<AttachmentSender>): SharedWithMeFilterState {
            val hasMoreThanLimit = users.size > 3

            return SharedWithMeFilterState(if (hasMoreThanLimit) {
                users.subList(0, 3)
            } else {
                users
            }, hasMoreThanLimit)
        }
    }

    private object ErrorLogger : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            Logger2.logger.log(6, null, error, null)
        }
    }
}
