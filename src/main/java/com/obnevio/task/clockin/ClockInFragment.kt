/*
 * Fragment that inflates fragment_clock_in, names itself, reports dialog id 0 and adds nothing
 * else.
 */
package com.obnevio.task.clockin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.ui.EvernoteFragment
import com.obnevio.evertask.R

class ClockInFragment : EvernoteFragment() {

    override fun getFragmentName(): String = "ClockInFragment"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // False keeps the inflated view unattached; container only supplies layout params, and the
        // returned view is attached by the fragment system.
        val view = inflater.inflate(R.layout.fragment_clock_in, container, false)
        return view
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
