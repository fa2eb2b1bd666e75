/*
 * A result type whose single case is an empty object carrying no data.
 */
package app.filter

sealed class SharedWithMeFilterResult {
    object SharedWithMeFilterResultEmpty : SharedWithMeFilterResult()
}
