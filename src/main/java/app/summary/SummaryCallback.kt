/*
 * Receives the result of a summary request: the summary JSON text on success, or a failure with no
 * details.
 */
package app.summary

interface SummaryCallback {
    fun onSuccess(summaryJson: String)

    fun onFailure()
}
