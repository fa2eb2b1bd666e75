/*
 * Pairs an integer style with a string resource id as a parcelable option, and offers three fixed
 * option lists for repeat, reminder and repeat-end choices. In each list the style values start at
 * zero and rise by one in list order, so an item's style equals its index in that list.
 */
package com.obnevio.task.task.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import com.obnevio.evertask.R

data class CheckItem(val style: Int, @StringRes val resId: Int) : Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them, style first and then resId;
     * changing the order on only one side would swap the two values on read.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(style)
        dest.writeInt(resId)
    }

    companion object {
        /**
         * Built once on first access with no synchronization, so a first access from several
         * threads at once is not guarded.
         */
        val repeatItems by lazy(LazyThreadSafetyMode.NONE) {
            listOf(
                    CheckItem(0, R.string.task_repeat_null),
                    CheckItem(1, R.string.task_repeat_day),
                    CheckItem(2, R.string.task_repeat_week),
                    CheckItem(3, R.string.task_repeat_month),
                    CheckItem(4, R.string.task_repeat_year),
                    CheckItem(5, R.string.task_repeat_workday),
                    CheckItem(6, R.string.task_repeat_custom)
            )
        }
        /**
         * Style 0 and style 6 reuse the repeat list's strings.
         */
        val reminderItems by lazy(LazyThreadSafetyMode.NONE) {
            listOf(
                    CheckItem(0, R.string.task_repeat_null),
                    CheckItem(1, R.string.task_remind_ontime),
                    CheckItem(2, R.string.task_remind_5m),
                    CheckItem(3, R.string.task_remind_30m),
                    CheckItem(4, R.string.task_remind_1h),
                    CheckItem(5, R.string.task_remind_1d),
                    CheckItem(6, R.string.task_repeat_custom)
            )
        }
        /**
         * Only three styles here, 0 to 2.
         */
        val endItems by lazy(LazyThreadSafetyMode.NONE) {
            listOf(
                    CheckItem(0, R.string.task_repeat_end_forever),
                    CheckItem(1, R.string.task_repeat_end_date),
                    CheckItem(2, R.string.task_repeat_end_times)
            )
        }
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CheckItem> = object : Parcelable.Creator<CheckItem> {


            override fun createFromParcel(source: Parcel): CheckItem = CheckItem(source)


            override fun newArray(size: Int): Array<CheckItem?> = arrayOfNulls(size)
        }
    }
}
