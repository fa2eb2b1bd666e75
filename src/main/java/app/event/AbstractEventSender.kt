package app.event

import logging.Logger2

/**
 * The responsibility of this class and its subclasses is to route events to some 'sink'.
 */
abstract class AbstractEventSender<T : AbstractEventSender<T, E>, E : AbstractEventSender.Event2<T, E>> {
  fun send(event: E) {
    // The subclass handles the event first, so the log line appears only if handling returned
    // without throwing.
    handleEvent2(event)
    val logger = Logger2.instance
    // The message is built only when level 2 is enabled, which avoids formatting the event string
    // when logging is off.
    if (logger.isEnabled(2, null)) {
      logger.log(2, null, null, "Sent event $event")
    }
  }

  protected abstract fun handleEvent2(event: E)

  /**
   * Marker interface for all 'events' that can be sent through instances of
   * [AbstractEventSender]. [E] refers to the event type itself, restricting the (event) types that
   * can be sent via a single event sender, for example:
   * ```java
   * abstract class FooEvent implements AbstractEventSender.Event2<FooEvent.Sender, FooEvent>
   * ```
   */
  interface Event2<T : AbstractEventSender<T, E>, E : Event2<T, E>>
}
