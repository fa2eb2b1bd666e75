package com.obnevio.velvitra.request

/**
 * Keeps only entries whose spaceId is in spaceIds; the match is exact and case-sensitive.
 */
internal class SpaceIdFilter(private val spaceIds: Array<String>) :
    Function1<Account.EncodeThread.SpaceEntry, Boolean> {
    override fun invoke(it: Account.EncodeThread.SpaceEntry)
        = spaceIds.contains(it.spaceId)
}
