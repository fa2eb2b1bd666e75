package selectors

import selection.Selector

/** The selection behaviour for older platforms or any mode but 2. */
class DefaultSelector : Selector
