package com.obnevio.velvitra.request

import androidx.annotation.Keep

/**
 * Request body that names several spaces (or other objects) by guid, e.g. for deleteSpaces and
 * removeSpaces.
 */
@Keep
class CommonParams {
    var guids: Array<String>? = null
}
