/*
 * Fragment base for an MVI presenter and view that calls the open onViewDestroyed hook only after
 * the superclass has destroyed the view.
 */
package com.evernote.ui

import com.evernote.thirtyinch.TiEvernoteFragment

abstract class ObservableFragment<State : Any, UiEvent : Any, Presenter : BaseMviPresenter<State, UiEvent, View>, View : MviView<UiEvent>> : TiEvernoteFragment<Presenter, View>() {

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    open fun onViewDestroyed() {}

}
