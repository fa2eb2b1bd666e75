package analytics

/**
 * One analytics event of the collect feature: category (by default "collect"), action, label and
 * an optional value. A data-warehouse event is sent through the tracker's data-warehouse call.
 */
class CollectEvent(
    val category: String = "collect",
    val action: String,
    val label: String? = null,
    val value: Number? = null,
    val isDataWarehouseEvent: Boolean = false
) {
    /** An event of the "collect" category. */
    constructor(action: String, label: String?) : this("collect", action, label)

    override fun toString(): String = "CollectEvent($category, $action, $label, $value)"

    /** Where the user entered collect from ("drawer_icon", "notification", ...), as an event label. */
    object Source {
        @JvmStatic
        fun of(entrySource: String?): String? = entrySource
    }
}
