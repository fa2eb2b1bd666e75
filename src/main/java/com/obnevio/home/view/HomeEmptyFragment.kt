/*
 * Fragment showing only the fragment_home_empty layout, inflated without attaching to the
 * container so the fragment manager adds it.
 */
package com.obnevio.home.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R

class HomeEmptyFragment: BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_empty, container, false)
    }
}
