/*
 * Holds the task sort rule, the quadrant list and an update time. The Gson names match the JSON
 * shape in the doc comment below. invalid() is a cheap shape check used to reject bad stored or
 * received data. The hand-written Parcelable support writes the fields in a fixed order, and
 * ParcelCreator reads them back in that same order, so the two must be changed together.
 */
package com.obnevio.task.main.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.task.matrix.model.MatrixItem
import com.google.gson.annotations.SerializedName

/**
 * "data": {
            "taskSortRule": 1,
            "quadrants": [
                {
                    "sourceType": 3,
                    "priorityLevel": 1,
                    "sortIndex": 1
                },
                {
                    "sourceType": 2,
                    "priorityLevel": 2,
                    "sortIndex": 2
                },
                {
                    "sourceType": 1,
                    "priorityLevel": 3,
                    "sortIndex": 3
                },
                {
                    "sourceType": 0,
                    "priorityLevel": 4,
                    "sortIndex": 4
                }
            ],
            "updateTime": 1668574270000
        }
 */
@Keep
data class TaskSettingModel(

    @SerializedName("taskSortRule")
    var taskSortType: Int = 0,

    @SerializedName("quadrants")
    var quadrants: List<MatrixItem>,

    @SerializedName("updateTime")
    val updateTime: Long = 0
) : Parcelable {

    /**
     * 判断是否为无效的配置信息
     */
    fun invalid(): Boolean {
        // A valid setting has exactly four quadrants, priorityLevel values that sum to 6 and
        // sortIndex values that sum to 10. For example, sortIndex 1, 2, 3, 4 gives 10. Only the
        // sums are compared, so the individual values are not checked for uniqueness.
        if (quadrants.size != 4) return true
        var sit = 0
        quadrants.forEach {
            sit += it.priorityLevel
        }
        if (sit != 6) {
            return true
        }
        sit = 0
        quadrants.forEach {
            sit += it.sortIndex
        }
        return sit != 10
    }

    override fun describeContents(): Int = 0

    /**
     * The layout is an int sort type, then an int item count, then each item, then a long time.
     * The count lets the reader know how many items to read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(taskSortType)
        parcel.writeInt(quadrants.size)
        for (item in quadrants) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeLong(updateTime)
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and presizes the list from
     * the stored count.
     */
    object ParcelCreator : Parcelable.Creator<TaskSettingModel?> {
        override fun createFromParcel(parcel: Parcel): TaskSettingModel {
            val taskSortType = parcel.readInt()
            val listSize = parcel.readInt()
            val matrixList = ArrayList<MatrixItem>(listSize)
            repeat(listSize) {
                // Each item was written by its own writeToParcel, so it must be read back with the
                // matching MatrixItem creator.
                matrixList.add(MatrixItem.CREATOR.createFromParcel(parcel))
            }
            val updateTime = parcel.readLong()
            return TaskSettingModel(
                taskSortType = taskSortType,
                quadrants = matrixList,
                updateTime = updateTime
            )
        }

        override fun newArray(size: Int): Array<TaskSettingModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskSettingModel?> = ParcelCreator
    }
}
