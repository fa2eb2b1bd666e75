/*
 * Serializable service reply with status, message, update flag, an optional Material, and quota
 * strings that default to "0".
 */
package com.obnevio.library.bean

import java.io.Serializable

class ServiceData : Serializable {
    var code : Int = 0
    var message : String = ""
    var isUpdated : Boolean = false
    var metadata : Material? = null
    var uploadLimit : String = "0"
    var usedQuota : String = "0"
}
