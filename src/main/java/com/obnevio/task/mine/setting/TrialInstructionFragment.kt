/*
 * Shows the fragment_trial_instruction layout. The only control it wires is the close icon, whose
 * tap calls finishActivity. Nothing is kept between views, so the listener is set again each time
 * the view is created.
 */
package com.obnevio.task.mine.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R

class TrialInstructionFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trial_instruction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener { finishActivity() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
