/*
 * Supplies a fragment whose view is just the inflated layout, with no state, listeners or cleanup
 * of its own.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R

class EverHubCollegeFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.ever_hub_college_fragment, container, false)
    }

    override fun onViewDestroyedHook() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
