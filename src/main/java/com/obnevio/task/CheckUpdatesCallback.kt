package com.obnevio.task

import android.widget.TextView
import com.evernote.util.ResponseModel
import com.obnevio.evertask.R

/**
 * Result of the profile screen's manual update check: with no update the version line says so;
 * when the user was sent to the update the line shows the current version again.
 */
class CheckUpdatesCallback(private val fragment: TaskProfileFragment) : ResponseModel.UpdateListener {

    override fun onRedirected() {
        if (fragment.view != null) {
            fragment.updateVersionText()
        }
    }

    override fun onNoUpdate() {
        fragment.view?.findViewById<TextView>(R.id.mine_current_version)?.setText(R.string.no_updates)
    }
}
