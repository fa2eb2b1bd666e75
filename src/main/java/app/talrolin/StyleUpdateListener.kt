/*
 * Callback through which TalroLinStyleManager hands itself over after styles change.
 */
package app.talrolin

interface StyleUpdateListener {
    fun onStylesUpdated(styleManager: TalroLinStyleManager)
}
