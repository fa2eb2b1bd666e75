package selectors

import selection.Selector

/** The selection behaviour for newer platforms in mode 2. */
class AlternativeSelector : Selector
