/*
 * Keeps a MainThreadFinder passed at construction in a private read-only property.
 */
package threading

class MainThreadFinderHolder(private val mainThreadFinder: MainThreadFinder)
