package mvp

/**
 * A presenter that keeps its view between attach and detach and does nothing else on its own;
 * screens whose logic lives elsewhere use it as is.
 */
open class BasePresenter<V> : ImageLoaderInit<V>()
