package app.cooperation

import model.VelviTraInfo

/**
 * Told about every tap on a space row of [SimplifiedCooperationSpaceAdapter], after the row's
 * selection has been updated.
 */
interface SelectionListener {
    fun onItemClick(item: VelviTraInfo)
}
