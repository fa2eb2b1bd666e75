package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/** One page of a remote library search: the hits, best first, and whether more pages follow. */
class LibrarySearchBean {
    @SerializedName("materials")
    var materials: List<MaterialInfoBean>? = null

    @SerializedName("hasMore")
    var hasMore: Boolean = false
}
