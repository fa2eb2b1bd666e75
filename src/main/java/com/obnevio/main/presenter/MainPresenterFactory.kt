/*
 * ViewModel factory that returns a new MainPresenter whatever class is asked for. Callers must
 * request MainPresenter or one of its supertypes, or the unchecked cast fails where the result is
 * used.
 */
package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class MainPresenterFactory: ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MainPresenter() as T
    }
}
