package dialog

/**
 * The activity that hosts a [JoinDialogView] while a shared-note link is being joined.
 */
interface JoinActivityView
