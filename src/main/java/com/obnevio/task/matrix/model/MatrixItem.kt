/*
 * Describes one quadrant: its priority level, its 1-based sort position and its task sort rule,
 * which Gson maps from JSON, plus the tasks in it. The tasks are transient, so Gson skips them.
 * writeToParcel and createFromParcel still carry them as a count followed by each Task as a
 * Serializable. Equality and the hash use only the three integers, so items whose task lists
 * differ still compare equal.
 */
package com.obnevio.task.matrix.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.evernote.task.model.Task
import com.google.gson.annotations.SerializedName

@Keep
data class MatrixItem(

    /**
     * 优先级等级
     */
    @SerializedName("priorityLevel")
    var priorityLevel: Int = 0,
    /**
     * 排序索引
     * 从1 开始
     */
    @SerializedName("sortIndex")
    var sortIndex: Int = 1,
    /**
     * 任务排序规则
     */
    @SerializedName("taskSortRule")
    var taskSortType: Int = 0,
    /**
     * 相应矩阵下的任务列表
     */
    @Transient
    var tasks: List<Task> = emptyList()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MatrixItem> {
        override fun createFromParcel(parcel: Parcel): MatrixItem {

            // Reads must follow writeToParcel's order exactly: three ints, the count, then the
            // tasks. Any mismatch shifts every later value, including the items QuadrantModel
            // reads after this one.
            val priorityLevel: Int = parcel.readInt()

            val sortIndex: Int = parcel.readInt()

            val taskSortType: Int = parcel.readInt()

            val length: Int = parcel.readInt()

            var taskList: MutableList<Task> = ArrayList(length)

            // The loop runs length times; for example, length 3 gives i = 3, 2, 1, and a count of
            // 0 reads no tasks.
            for (i in length downTo 1) {
                taskList.add(parcel.readSerializable() as Task)
            }

            return MatrixItem(
                priorityLevel = priorityLevel,
                sortIndex = sortIndex,
                taskSortType = taskSortType,
                tasks = taskList
            )
        }

        override fun newArray(size: Int): Array<MatrixItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as MatrixItem

        if (priorityLevel != other.priorityLevel) return false
        if (sortIndex != other.sortIndex) return false
        return taskSortType == other.taskSortType
    }

    override fun hashCode(): Int {
        var result = priorityLevel
        // This uses the same fields that equals compares; for example, (1, 2, 0) gives
        // (31*1+2)*31+0 = 1023.
        result = 31 * result + sortIndex
        result = 31 * result + taskSortType
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(priorityLevel)
        dest.writeInt(sortIndex)
        dest.writeInt(taskSortType)
        dest.writeInt(tasks.size)
        tasks.forEach {
            dest.writeSerializable(it)
        }
    }
}
