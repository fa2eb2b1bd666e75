/*
 * An Exception subclass with no message, cause or members of its own.
 */
package app.errors

class ProcessingException:Exception()
