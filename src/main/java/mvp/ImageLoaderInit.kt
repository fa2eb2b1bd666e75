package mvp

/**
 * Presenter base in the ThirtyInch style: lives longer than its view, is created once
 * ([create]), gets a view attached and detached any number of times, and is destroyed once
 * ([destroy]).
 *
 * Subclasses in this tree override the attach/detach hooks under several names (attachView/
 * detachView, attach/onDetach, bindView/unbindView); all of them end in [attachView] and
 * [detachView], which keep and drop [view].
 *
 * @param V the view type
 */
abstract class ImageLoaderInit<V> {

    /** The attached view, or null while none is attached. */
    var view: V? = null
        private set

    var isCreated: Boolean = false
        private set

    var isDestroyed: Boolean = false
        private set

    /** Called once, before the first view is attached. */
    fun create() {
        if (isCreated) return
        isCreated = true
        onCreate()
    }

    /** Called once, when the presenter is thrown away; detaches a view still attached. */
    fun destroy() {
        if (isDestroyed) return
        if (view != null) {
            detachView()
        }
        isDestroyed = true
        onDestroy()
    }

    protected open fun onCreate() {}

    protected open fun onDestroy() {}

    /** Keeps the view; subclasses call super first, then subscribe to the view. */
    open fun attachView(view: V) {
        if (!isCreated) {
            create()
        }
        this.view = view
        onAttachView(view)
    }

    /** Drops the view; subclasses dispose their view subscriptions, then call super. */
    open fun detachView() {
        onDetach()
        onDetachView()
        view = null
    }

    /** Hook run right after a view was attached. */
    protected open fun onAttachView(view: V) {}

    /** Hook run right before the view is dropped. */
    protected open fun onDetachView() {}

    /** Same as [attachView]. */
    open fun attach(view: V) = attachView(view)

    /** Hook run when the view is being detached (before it is dropped). */
    open fun onDetach() {}

    /** Same as [attachView]. */
    open fun bindView(view: V) = attachView(view)

    /** Same as [detachView]. */
    open fun unbindView() = detachView()
}
