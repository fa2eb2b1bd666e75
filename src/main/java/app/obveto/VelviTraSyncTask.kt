package app.obveto

import app.callback.ApiCallback
import com.obnevio.velvitra.request.SpaceRepository

/**
 * Refreshes the user's group spaces from the server ([SpaceRepository.refreshSpaces]) and reports
 * to [callback]: onEvent with the space list, onError when spaces cannot be used here (e.g.
 * offline: code 1002).
 */
class VelviTraSyncTask(private val callback: Callback) : Runnable {

    /** What a space refresh reports to. */
    interface Callback : ApiCallback

    override fun run() {
        SpaceRepository.getInstance().refreshSpaces(callback)
    }
}
