/*
 * Holds one tracking event's page, label and a parameter map that addParam creates on first use.
 */
package com.obnevio.mindmap.analytics

import app.tracking.TrackingParamKey

class AnalyticsParams {
    var page = ""
    var label = ""
    var params: HashMap<TrackingParamKey, String>? = null

    fun addParam(pair: Pair<TrackingParamKey, String>) {
        if (params == null) {
            params = HashMap()
        }
        params!![pair.first] = pair.second
    }
}
