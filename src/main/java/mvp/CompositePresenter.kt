package mvp

/**
 * Several presenters that drive the same view: each one is created, attached, detached and
 * destroyed together with this one, in the order given.
 */
open class CompositePresenter<P>(vararg presenters: P) : BasePresenter<BaseView>() {

    private val parts: List<P> = presenters.toList()

    /** The presenters, in the order given. */
    fun getPresenters(): List<P> = parts

    @Suppress("UNCHECKED_CAST")
    private fun each(action: (ImageLoaderInit<Any?>) -> Unit) {
        for (p in parts) {
            (p as? ImageLoaderInit<Any?>)?.let(action)
        }
    }

    override fun onCreate() {
        each { it.create() }
    }

    override fun onDestroy() {
        each { it.destroy() }
    }

    override fun onAttachView(view: BaseView) {
        each { it.attachView(view) }
    }

    override fun onDetachView() {
        each { it.detachView() }
    }
}
