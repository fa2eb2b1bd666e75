/*
 * Carries the success flag and optional error that BridgeCommand passes to the
 * applyTemplatesFinished script call.
 */
package app.bridge

data class ApplyTemplatesFinishedArgument(
        val success: Boolean,
        val error: ApplyTemplatesFinishedErrorInfo?
)
