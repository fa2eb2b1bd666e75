/*
 * Creates a delegate that throws on every read until a value is first assigned.
 */
package app.property2

fun <T : Any> notNull(): ObservableDelegate<Any?, T> = NotNullProperty()
