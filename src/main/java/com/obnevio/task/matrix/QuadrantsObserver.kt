/*
 * Passes the quadrants of each model emitted by quadrantModelFlow to fragment.updateQuadrants.
 */
package com.obnevio.task.matrix

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * 四象限内容Flow
 */
class QuadrantsObserver(private val fragment: MatrixFragment) {
    suspend fun observe(scope: CoroutineScope) {
        fragment.viewModel.quadrantModelFlow.collectLatest {
            fragment.updateQuadrants(it.quadrants)
        }
    }
}
