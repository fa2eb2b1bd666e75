package tomatostate

/**
 * RxBus event that carries a new tomato clock state to the home screen: the event that the focus
 * screens post, so a finish may carry the focused duration.
 */
typealias TomatoRxBus = TomatoStateEvent
