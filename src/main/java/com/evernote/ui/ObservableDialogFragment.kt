/*
 * Dialog fragment base for an MVI presenter and view that calls the open onViewDestroyed hook only
 * after the superclass has destroyed the view.
 */
package com.evernote.ui

import net.grandcentrix.thirtyinch.TiDialogFragment

abstract class ObservableDialogFragment<State : Any, UiEvent : Any, Presenter : BaseMviPresenter<State, UiEvent, View>, View : MviView<UiEvent>> : TiDialogFragment<Presenter, View>() {

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    open fun onViewDestroyed() {}

}
