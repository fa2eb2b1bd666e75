package app.garnerel

/**
 * The screen that invites members to a space; SpaceSharingInviter reports the invitation result
 * to it.
 */
interface StartSharingView
