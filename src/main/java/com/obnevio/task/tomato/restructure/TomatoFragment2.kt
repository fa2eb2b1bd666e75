/*
 * Shows one Tomato screen at a time, chosen from the state held in the activity-scoped
 * TomatoViewModel. The config is read once per view creation, before the observer is registered,
 * and it is handed to the not-started screen. Each state change builds a new screen view, puts it
 * in place of the root's children and calls render on it.
 */
package com.obnevio.task.tomato.restructure

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.evernote.ui.EvernoteFragment
import com.obnevio.evertask.R
import com.obnevio.task.tomato.TomatoFocusState
import com.obnevio.task.tomato.TomatoFocusState.*
import com.obnevio.task.tomato.bean.TomatoConfig
import com.obnevio.task.tomato.getTomatoConfig

class TomatoFragment2 : EvernoteFragment() {

    private lateinit var viewModel: TomatoViewModel
    private lateinit var tomatoData: TomatoConfig

    override fun getFragmentName(): String {
        return "TomatoFragment2"
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so every fragment in that activity gets this same instance and
        // its state.
        viewModel = ViewModelProvider(requireActivity()).get(TomatoViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tomato, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before observing. LiveData hands its current value to a newly active
        // observer, and switchTomatoUi reads this lateinit field, which throws if it is still
        // unset.
        tomatoData = getTomatoConfig()

        viewModel.getStateLiveData().observe(viewLifecycleOwner) {
            switchTomatoUi(it)
        }
    }

    private fun switchTomatoUi(tomatoState: TomatoFocusState?) {
        // Both focusing states share one view. A null state, or any state not listed, gets the
        // not-started screen.
        val tomato = when (tomatoState) {
            TOMATO_FOCUS_NOT_START -> FocusNotStartUI(mActivity, tomatoData)
            TOMATO_FOCUSING_FULL_SCREEN, TOMATO_FOCUSING -> FocusingUI(mActivity)
            TOMATO_FOCUS_PAUSE -> FocusPauseUI(mActivity)
            TOMATO_FOCUS_COMPLETED -> FocusCompletedUI(mActivity)
            TOMATO_RESTING -> RestingUI(mActivity)
            TOMATO_REST_COMPLETED -> RestCompletedUI(mActivity)
            else -> FocusNotStartUI(mActivity, tomatoData)
        }

        // Shows the view just built for this state in place of what the layout held, and renders it.
        val root = requireView() as ViewGroup
        root.removeAllViews()
        root.addView(tomato)
        tomato.render()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
