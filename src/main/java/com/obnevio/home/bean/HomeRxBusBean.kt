/*
 * Event posted on the bus to switch the home screen's notebook.
 */
package com.obnevio.home.bean

import android.content.Intent

class HomeRxBusBean {
    companion object {
        const val TYPE_NOTEBOOK_ITEM_CLICK = 0
    }

    var type: Int = 0
    var notebookGuid: String = ""
    var intent: Intent? = null
}
