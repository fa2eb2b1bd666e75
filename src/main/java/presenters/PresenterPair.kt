package presenters

import mvp.CompositePresenter

/**
 * Two presenters that drive the same view (first, second), attached and detached together.
 */
open class PresenterPair<A, B>(first: A, second: B) : CompositePresenter<Any?>(first, second)
