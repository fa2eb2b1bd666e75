/*
 * Sorts ActivityInfo items by their integer "order" metadata, highest first, with missing metadata
 * counting as 0; any other element type fails the cast.
 */
package com.evernote.android.arch.appstart

import android.content.pm.ActivityInfo
import java.util.Comparator

internal class ActivityOrderComparator<T> :
    Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(
            (b as ActivityInfo).metaData?.getInt("order") ?: 0,
            (a as ActivityInfo).metaData?.getInt("order") ?: 0
        )
}
