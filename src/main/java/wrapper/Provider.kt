package wrapper

/**
 * Supplies an AppVisibility through the property named callable.
 */
interface Provider {
    val callable: AppVisibility
}
