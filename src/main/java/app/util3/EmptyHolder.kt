/*
 * A class with no members, visible only within its module.
 */
package app.util3

internal class EmptyHolder
