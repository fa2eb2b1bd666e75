package com.evernote.android.arch.mvvm

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import logging.Logger2

/**
 * A view model in the MVI style: the screen hands its UI events in through [accept], the
 * subclass turns them into a stream of states in [setUpStreams] (set up once, by [start]) and
 * hands it to [bindState]; the screen reads the latest state and its changes from [observeState].
 * Everything subscribed here ends when the view model is cleared.
 */
abstract class ObservableViewModel<State : Any, UiEvent : Any> : ViewModel(), Consumer<UiEvent> {

    private val events = PublishSubject.create<UiEvent>()
    private val states = BehaviorSubject.create<State>()
    private val disposables = CompositeDisposable()
    private var started = false

    /** Builds the state stream from [uiEvents] and hands it to [bindState]; called once. */
    protected abstract fun setUpStreams()

    /** Sets the streams up, once; ObservableViewModelInstructor calls it when the screen is created. */
    fun start() {
        if (!started) {
            started = true
            setUpStreams()
        }
    }

    /** A UI event from the screen. */
    override fun accept(event: UiEvent) {
        events.onNext(event)
    }

    /** The UI events, as the screen sends them. */
    protected fun uiEvents(): Observable<UiEvent> = events.hide()

    /** The latest state, then every new one. */
    fun observeState(): Observable<State> = states.hide()

    /** Makes the given stream the source of the states. */
    protected fun bindState(stateStream: Observable<State>) {
        disposables.add(stateStream.subscribe({ states.onNext(it) }, { LOGGER.error("state stream failed", it) }))
    }

    /** Ties a subscription to the view model's life: it ends when the view model is cleared. */
    protected fun <T> autoDispose(stream: Observable<T>): Observable<T> =
            stream.doOnSubscribe { disposables.add(it) }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    private companion object {
        val LOGGER = Logger2.forClass(ObservableViewModel::class.java)
    }
}
