package com.obnevio.velvitra.request

import androidx.annotation.Keep

/**
 * Request body of createSpaceAndNotebooks: the session, the new space's name and the notebooks to
 * create in it.
 */
@Keep
class CreateSpaceRetrofitParams(
    val session: String,
    val name: String,
    val notebooks: List<Notebook>
) {
    /** One notebook to create, by name. */
    @Keep
    class Notebook(val name: String)
}
