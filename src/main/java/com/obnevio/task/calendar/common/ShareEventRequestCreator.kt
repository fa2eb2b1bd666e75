/*
 * Rebuilds a ShareEventRequest by reading the two strings and the quit int in write order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable

class ShareEventRequestCreator : Parcelable.Creator<ShareEventRequest> {
  override fun createFromParcel(source: Parcel): ShareEventRequest {
    // The !! throws if either string was written as null.
    val organizerId = source.readString()!!
    val eventId = source.readString()!!
    val quit = source.readInt() != 0
    return ShareEventRequest(
        organizerId,
        eventId,
        quit
    )
  }

  override fun newArray(size: Int): Array<ShareEventRequest?> = arrayOfNulls(size)
}
