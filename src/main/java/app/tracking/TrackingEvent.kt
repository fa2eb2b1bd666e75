/*
 * Defines the events a MainProcessTracker sends: category, action and label events with custom
 * dimensions, plus screen views. An Event can only be made through create, which makes the
 * DATA_WAREHOUSE_EVENT dimension match the dataWarehouse flag. Its init then rejects blank
 * strings. Event2.create builds an Event through that same path.
 */
package app.tracking

import app.event.AbstractEventSender

sealed class TrackingEvent : AbstractEventSender.Event2<MainProcessTracker, TrackingEvent> {
    data class Event private constructor(
            val category: String,
            val action: String,
            val label: String,
            val value: Long,
            val customDimensions: Map<TrackingParamKey, String>
    ) : TrackingEvent() {

        companion object {
            /**
             * Example: dataWarehouse=true with an empty map gives {DATA_WAREHOUSE_EVENT: "1"}, and
             * false with a map holding that key drops it. When true and the key is already
             * present, its existing value is kept, not replaced by "1".
             */
            fun create(
                    category: String,
                    action: String,
                    label: String,
                    value: Long = 0,
                    dataWarehouse: Boolean = false,
                    customDimensions: Map<TrackingParamKey, String> = emptyMap()
            ) =
                Event(category, action, label, value, customDimensions.let {
                    if (dataWarehouse) {
                        if (!it.containsKey(TrackingParamKey.DATA_WAREHOUSE_EVENT)) {
                            // Map plus and minus return new maps, so the caller's map is left
                            // unchanged.
                            it + (TrackingParamKey.DATA_WAREHOUSE_EVENT to "1")
                        } else {
                            it
                        }
                    } else {
                        if (it.containsKey(TrackingParamKey.DATA_WAREHOUSE_EVENT)) {
                            it - TrackingParamKey.DATA_WAREHOUSE_EVENT
                        } else {
                            it
                        }
                    }
                })

        }

        /**
         * This runs after create's normalization, so a blank category, action or label throws
         * IllegalArgumentException. The value may be any Long, including zero or negative.
         */
        init {
            require(category.isNotBlank()) { "category must not be empty" }
            require(action.isNotBlank()) { "action must not be empty" }
            require(label.isNotBlank()) { "label must not be empty" }
        }
    }

    /**
     * Events that may be sent as non-interaction hits (e.g. split-test allocations): an [Event]
     * whose custom dimensions carry NON_INTERACTION="1" when [create]'s nonInteraction is true.
     */
    object Event2 {
        /**
         * dataWarehouse is left at false, so the result never carries DATA_WAREHOUSE_EVENT.
         */
        fun create(
                category: String,
                action: String,
                label: String,
                nonInteraction: Boolean = false
        ): TrackingEvent = Event.create(
                category, action, label,
                customDimensions = if (nonInteraction) mapOf(TrackingParamKey.NON_INTERACTION to "1") else emptyMap()
        )
    }

    data class ScreenView protected constructor(
            val screenName: String? = null,
            val customDimension: Map<TrackingParamKey, String>? = null
    ) : TrackingEvent()
}
