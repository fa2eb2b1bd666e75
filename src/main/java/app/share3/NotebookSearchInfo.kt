/*
 * A search entry for a notebook, built with 0 as SearchInfo's first argument.
 */
package app.share3

data class NotebookSearchInfo(override val guid: String?, override val name: String?) : SearchInfo(0, guid, name)
