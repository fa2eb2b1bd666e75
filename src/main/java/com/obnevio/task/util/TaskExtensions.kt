package com.obnevio.task.util

/** The current time in milliseconds. */
fun now(): Long = System.currentTimeMillis()

/**
 * This time as due-time text: today's date in the today format (only with a clock time), a date of
 * this year without the year, other dates with it (see [TaskDateUtils.formatTime]).
 */
fun Long.format(includeTime: Boolean, todayFormat: String, withYearFormat: String, withoutYearFormat: String): String =
    TaskDateUtils.formatTime(this, includeTime, todayFormat, withYearFormat, withoutYearFormat)

/** This string, or the default when it is null. */
fun String?.ensureNotNull(default: String): String = this ?: default
