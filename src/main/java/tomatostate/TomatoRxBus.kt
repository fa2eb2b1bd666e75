package tomatostate

/**
 * RxBus event that carries a new tomato clock state to the home screen; a finish may carry the
 * focused duration.
 */
data class TomatoRxBus(val state: TomatoState, val duration: Long? = null)
