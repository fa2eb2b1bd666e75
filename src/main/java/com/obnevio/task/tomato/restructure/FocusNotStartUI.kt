package com.obnevio.task.tomato.restructure

import android.content.Context
import android.view.LayoutInflater
import com.obnevio.evertask.R
import com.obnevio.task.tomato.bean.TomatoConfig

/**
 * The config is taken for the not-started screen. The layout is inflated with attachToRoot true.
 */
class FocusNotStartUI(context: Context, config: TomatoConfig) : Tomato(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tomato_not_start, this, true)
    }

    /**
     * Currently draws nothing.
     */
    override fun render() {

    }
}
