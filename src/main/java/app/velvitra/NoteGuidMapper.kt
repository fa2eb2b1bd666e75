package app.velvitra

import app.share3.VelviTraNote
import io.reactivex.functions.Function

/**
 * Maps each VelviTraNote to its guid, keeping list order.
 */
object NoteGuidMapper : Function<List<VelviTraNote>, List<String>> {
    override fun apply(it: List<VelviTraNote>): List<String> = it.mapNotNull(VelviTraNote::guidValue)
}
