package com.evernote.thirtyinch

import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import mvp.ImageLoaderInit

/**
 * A fragment that owns a presenter (ThirtyInch style): the presenter is made once per fragment
 * ([createPresenter], or a subclass's own [presenter]), gets the fragment as its view while the
 * fragment is started, and is destroyed with the fragment.
 *
 * @param P the presenter type
 * @param V the view type the presenter drives (the fragment itself)
 */
abstract class TiEvernoteFragment<P : ImageLoaderInit<V>, V> : EvernoteFragment() {

    private var createdPresenter: P? = null

    /** Makes this fragment's presenter; called once, on first use. */
    open fun createPresenter(): P? = null

    /** The presenter, made on first use. */
    open val presenter: P?
        get() {
            if (createdPresenter == null) {
                createdPresenter = createPresenter()
            }
            return createdPresenter
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter?.create()
    }

    /** The view is attached once the fragment has started, after the subclass bound its views. */
    @Suppress("UNCHECKED_CAST")
    override fun onStart() {
        super.onStart()
        presenter?.attachView(this as V)
    }

    override fun onStop() {
        val p = presenter
        if (p?.view != null) {
            p.detachView()
        }
        super.onStop()
    }

    override fun onDestroy() {
        presenter?.destroy()
        super.onDestroy()
    }
}
