/*
 * Holds one shared interpolator that eases ModeSwitcherLayout's indicator animation.
 */
package com.evernote.android.collect.view

import android.view.animation.AccelerateDecelerateInterpolator

internal object SwitcherInterpolators {
    val interpolator = AccelerateDecelerateInterpolator()
}
