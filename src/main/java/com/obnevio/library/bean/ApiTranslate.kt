package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/** Answer of the material translate (transcribe) request; its result is the common envelope. */
class ApiTranslate {
    @SerializedName("commonResponse")
    var commonResponse: CommonResponse = CommonResponse()
}
