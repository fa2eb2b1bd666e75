package com.evernote.ui

import mvp.ImageLoaderInit

/**
 * An abstract implementation of an MVI presenter. You can subclass
 * this, or write an implementation from scratch.
 */
abstract class BaseMviPresenter<in State : Any, UiEvent : Any, View : MviView<UiEvent>?> : ImageLoaderInit<View>()
