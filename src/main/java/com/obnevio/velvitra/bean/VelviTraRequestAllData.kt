/*
 * Request bean holding a single space id, empty by default.
 */
package com.obnevio.velvitra.bean

class VelviTraRequestAllData {

    // 空间id
    var spaceId: String = ""

}
