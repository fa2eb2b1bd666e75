/*
 * Result codes for calendar operations. Each constant's value equals its name, and the enum
 * parcels by name and rebuilds with valueOf. @Keep stops shrinking from renaming or removing the
 * constants, so lookups by name still match.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
enum class CommonCode(val value: String) : Parcelable {
    NONE("NONE"),
    AUTH_REJECTED("AUTH_REJECTED"),
    SHARE_REJECT("SHARE_REJECT"),
    SYSTEM_EXCEPTION("SYSTEM_EXCEPTION"),
    AGENDA_AUDIT_FAILED("AGENDA_AUDIT_FAILED"),
    AGENDA_NOT_SHARE("AGENDA_NOT_SHARE"),
    AGENDA_NOT_EXIST("AGENDA_NOT_EXIST"),
    OPERATION_NOT_PERMIT("OPERATION_NOT_PERMIT"),
    AGENDA_NOT_SYNC("AGENDA_NOT_SYNC"),
    REMOVED_FROM_AGENDA("REMOVED_FROM_AGENDA"),
    OPTION_PAYWALL("OPTION_PAYWALL"),
    OPTION_CANCEL("OPTION_CANCEL"),
    OPTION_NOTHING("OPTION_NOTHING"),
    OPTION_EVENT_UID_NULL("OPTION_EVENT_UID_NULL"),
    OPTION_SOCKET_EXCEPTION("OPTION_SOCKET_EXCEPTION"),
    OPTION_ERROR("OPTION_ERROR"),
    NO_TASK_QUOTA("NO_TASK_QUOTA"),
    PERMISSION_DENIED("PERMISSION_DENIED"),
    LONG_TIME_SCHEDULE("LONG_TIME_SCHEDULE"),
    CALENDAR_NO_SCHEDULE_PERMISSION("CALENDAR_NO_SCHEDULE_PERMISSION");

    /**
     * Only the name is written; the value field is not parceled. Writing and restoring agree as
     * long as the constant names stay the same.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonCode> {
        override fun createFromParcel(parcel: Parcel): CommonCode {
            // A null or unknown name throws instead of falling back to NONE.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CommonCode?> {
            return arrayOfNulls(size)
        }
    }
}
