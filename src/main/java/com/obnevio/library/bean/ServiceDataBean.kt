package com.obnevio.library.bean

import java.io.Serializable

/** Envelope of the material service's answers: the result sits under "serviceData". */
class ServiceDataBean : Serializable {
    var serviceData: ServiceData? = null
}
