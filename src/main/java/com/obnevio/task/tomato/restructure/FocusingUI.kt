/*
 * Supplies the view TomatoFragment2 shows for both focusing states, with the focusing layout
 * inflated inside it.
 */
package com.obnevio.task.tomato.restructure

import android.content.Context
import android.view.LayoutInflater
import com.obnevio.evertask.R

class FocusingUI(context: Context) : Tomato(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_tomato_focusing, this, true)
    }

    override fun render() {

    }
}
