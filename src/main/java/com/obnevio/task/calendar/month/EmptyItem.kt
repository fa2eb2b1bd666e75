/*
 * Declares a class with no members; the annotation silences unused-symbol warnings for it.
 */
package com.obnevio.task.calendar.month

@Suppress("unused")
class EmptyItem
