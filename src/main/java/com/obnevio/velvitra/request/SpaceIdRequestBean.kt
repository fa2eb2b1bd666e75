package com.obnevio.velvitra.request

import androidx.annotation.Keep

/**
 * Request body that names one space, e.g. for exitSpace and getSpaceLimits.
 */
@Keep
class SpaceIdRequestBean {
    var spaceId: String? = null
}
