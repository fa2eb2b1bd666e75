package com.obnevio.main.bean

/**
 * Event the notes home's tab bar posts on the RxBus: code 2 is a double tap on the selected home
 * tab (scroll the list back to the top), code 3 the selection of the search tab.
 */
class MainRxBean {
    var code: Int = 0
    var data: Any? = null

    override fun toString(): String = "MainRxBean(code=$code, data=$data)"
}
