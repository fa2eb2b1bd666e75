/*
 * Supplies the event table name that these helpers build their SQL from.
 */
package com.obnevio.task.calendar.helper

internal val EventTableName = { "event_schedule_table" }
