/*
 * Base search entry holding an integer type plus a nullable guid and name.
 */
package app.share3

open class SearchInfo(
    val type: Int,
    open val guid: String?,
    open val name: String?
)
