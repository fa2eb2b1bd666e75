package tiles

import android.graphics.RectF

/**
 * One piece of a rendered page: the page number and the area of the page it covers (page
 * coordinates).
 */
data class Tile(val page: Long, val bounds: RectF)
