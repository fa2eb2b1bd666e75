package com.obnevio.task.util

/**
 * Marks an Int that is a reminder or repeat type of a task (0 none; 1–5 fixed kinds; 6 custom).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class TaskRemind

/**
 * Marks a String that holds a task's custom repeat value (the JSON of CustomRepeatValue).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class TaskCustomRepeatValue
