package app.events

/**
 * Receives the app's in-app messages; MessageSubscriber narrows it for subscribers.
 */
interface MessageListener
