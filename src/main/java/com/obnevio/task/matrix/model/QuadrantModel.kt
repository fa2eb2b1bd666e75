/*
 * Holds the quadrant items with an update timestamp and parcels them as one unit. The parcel holds
 * the item count, then each MatrixItem written in place without its own marker, then the
 * timestamp. createFromParcel must therefore read the items through MatrixItem.CREATOR before it
 * reads the long.
 */
package com.obnevio.task.matrix.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * 四象限任务module
 * 每一个module对应一个四象限内的任务集合
 */
@Keep
data class QuadrantModel(
    /**
     * 各个象限
     */
    var quadrants: List<MatrixItem>,
    /**
     * 构造函数默认添加本地时间作为更新时间
     */
    var updateTime: Long = System.currentTimeMillis()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<QuadrantModel> {
        override fun createFromParcel(parcel: Parcel): QuadrantModel {
            val size = parcel.readInt()
            val list = ArrayList<MatrixItem>(size)
            for (i in size downTo 1) {
                list.add(MatrixItem.CREATOR.createFromParcel(parcel))
            }
            // The timestamp is read after the items, so the parceled time is restored instead of
            // the constructor default of the current time.
            val updateTime = parcel.readLong()
            return QuadrantModel(list, updateTime)
        }

        override fun newArray(size: Int): Array<QuadrantModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as QuadrantModel

        // The lists are not compared, so two models with the same updateTime are equal whatever
        // their quadrants hold.
        if (updateTime != other.updateTime) return false

        return true
    }

    override fun hashCode(): Int {
        return updateTime.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(quadrants.size)
        quadrants.forEach {
            it.writeToParcel(dest, 0)
        }
        dest.writeLong(updateTime)
    }
}
