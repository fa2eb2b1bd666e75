/*
 * View contract that adds an Observable stream of the view's UI events.
 */
package com.evernote.ui

import mvp.BaseView
import io.reactivex.Observable

interface MviView<UiEvent> : BaseView {

    fun getUiEvents(): Observable<UiEvent>
}
