/*
 * Declares a subscriber type that adds no members to MessageListener.
 */
package app.events

interface MessageSubscriber : MessageListener
