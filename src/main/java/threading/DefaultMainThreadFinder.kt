/*
 * A single shared MainThreadFinder instance that adds no members of its own.
 */
package threading

object DefaultMainThreadFinder : MainThreadFinder
