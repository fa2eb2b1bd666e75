/*
 * Sealed root for bus payloads; FlowBusEntityDefault is the subclass declared here.
 */
package com.obnevio.task.calendar.common

import androidx.annotation.Keep

@Keep
sealed class FlowBusEntity {


    class FlowBusEntityDefault: FlowBusEntity()
}
