/*
 * Predicate that keeps cache entries whose spaceId is in the given array. Array.contains compares
 * with equals, so matches are exact.
 */
package com.obnevio.velvitra.request

internal class SpaceIdFilter(private val spaceIds: Array<String>) :
    Function1<VelviTraRequestBase.SpaceCache.SpaceEntry, Boolean> {
    override fun invoke(it: VelviTraRequestBase.SpaceCache.SpaceEntry)
        = spaceIds.contains(it.spaceId)
}
