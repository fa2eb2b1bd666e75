/*
 * Supplies an AppVisibility value through a property named callable.
 */
package wrapper

import visibility.AppVisibility

interface Provider {
    val callable: AppVisibility
}
