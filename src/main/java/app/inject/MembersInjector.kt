package app.inject

/**
 * Marks classes whose members the app's component fills in.
 */
interface MembersInjector
