/*
 * Reacts to connectivity changes for the portrait list: it shows an offline toast only when the
 * network is lost while the fragment is resumed, and on every change copies availability into the
 * adapter's onlineOnly flag and redraws.
 */
package com.evernote.ui.note

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import logging.Logger2
class PortraitNetworkStateHandler(val fragment: NoteRtePortraitFragment) : NoteRtePortraitFragment.OnNetworkChangeListener {

    override fun onNetworkChange(isAvailable: Boolean) {
        val isResume = fragment.lifecycle.currentState == Lifecycle.State.RESUMED
        Logger2.d("###### registerNetWorkReceiver isAvailable: $isAvailable ,,isResume: $isResume")
        if (!isAvailable && isResume) {
            ToastUtils.makeToast(R.string.network_offline_error, Toast.LENGTH_LONG).show()
        }
        NoteRtePortraitFragment.getAdapter(fragment).run {
            onlineOnly = isAvailable
            notifyDataSetChanged()
        }
    }
}
