/*
 * Carries a festival lookup result: optional code, optional year and an optional list of
 * FestivalProto. Each nullable field is parcelled as a 1 or 0 presence marker followed by the
 * value only when present, and FestivalResponseCreator reads markers and values back in the same
 * order.
 */
package com.obnevio.task.calendar.common

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.obnevio.task.task.model.FestivalProto

@Keep
data class FestivalResponse(
    val code:Int? = null,
    val year:Int? = null,
    val data:List<FestivalProto>? = null
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // For example code null and year 5 write the ints 0, 1, 5 before the data marker.
            if(code != null){
                writeInt(1)
                writeInt(code)
            }else{
                writeInt(0)
            }
            if(year != null){
                writeInt(1)
                writeInt(year)
            }else{
                writeInt(0)
            }
            if(data != null){
                writeInt(1)
                writeInt(data.size)
                data.forEach {
                    // Each item writes its own layout and is read back through
                    // FestivalProto.CREATOR, so both sides must agree.
                    it.writeToParcel(this,0)
                }
            }else{
                writeInt(0)
            }
        }
    }

    class FestivalResponseCreator: Parcelable.Creator<FestivalResponse> {
        override fun createFromParcel(source: Parcel): FestivalResponse {
            //code
            val testCode = source.readInt()
            var code :Int? = null
            if(testCode != 0){
                code = source.readInt()
            }
            val testYear = source.readInt()
            var year:Int? = null
            if(testYear != 0){
                year = source.readInt()
            }
            val testData = source.readInt()
            var data:ArrayList<FestivalProto>? = null
            if(testData != 0){
                val size = source.readInt()
                // Marker 0 yields a null list while marker 1 with size 0 yields an empty list, so
                // null and empty survive the round trip distinctly.
                data = ArrayList()
                repeat(size) {
                    data.add(FestivalProto.CREATOR.createFromParcel(source))
                }
            }
            return FestivalResponse(code,year,data)
        }


        override fun newArray(size: Int): Array<FestivalResponse?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FestivalResponse> = FestivalResponseCreator()
    }

}
