/*
 * Maps animation progress to 1 plus a sine whose 0.3 amplitude decays by 1.5^(-10·input); input 0
 * gives about 0.79.
 */
package com.obnevio.main.view

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class ElasticInterpolator(factor: Float) : Interpolator {
    // 衰减振荡曲线
    override fun getInterpolation(input: Float): Float {
        return (1 + 1.5.pow(-10.0 * input) * 0.3 * sin(
            (input - 1f / 4) *
                Math.PI / 1f
        )).toFloat()
    }
}
