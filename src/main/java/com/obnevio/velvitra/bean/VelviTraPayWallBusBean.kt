/*
 * Serializable holder pairing a note guid with an ErrorCode and its parameter string.
 */
package com.obnevio.velvitra.bean

import app.errorcode.ErrorCode
import java.io.Serializable

class VelviTraPayWallBusBean(
    var noteGuid :String,
    var errorCode :ErrorCode,
    var errorParam :String
) :Serializable
