package com.evernote.ui

import mvp.ImageLoaderInit

/**
 * An abstract implementation of an MVI presenter. You can subclass
 * this, or write an implementation from scratch.
 *
 * The presenter's streams are built once, by [bindStreams], when the first view attaches; they
 * outlive later detach/attach cycles (subclasses feed each view's events into them).
 */
abstract class BaseMviPresenter<in State : Any, UiEvent : Any, View : MviView<UiEvent>?> : ImageLoaderInit<View>() {

    private var streamsBound = false

    override fun attachView(view: View) {
        super.attachView(view)
        if (!streamsBound) {
            streamsBound = true
            bindStreams()
        }
    }

    /**
     * Builds the presenter's streams; called once, on the first view attachment.
     */
    open fun bindStreams() {
    }
}
