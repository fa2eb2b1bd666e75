/*
 * Holds one material search hit (an id, a float score and the names of the matched fields), filled
 * from JSON by Gson through the serialized names. It can be passed between Android components as a
 * Parcelable.
 */
package com.obnevio.library.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MaterialInfoBean(
        @SerializedName("materialId")
        val materialId: String?,
        @SerializedName("score")
        val score: Float,
        @SerializedName("matchedFields")
        val matchedFields: List<String>?): Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readFloat(),
            source.createStringArrayList()
    )

    override fun describeContents() = 0

    /**
     * Writes the fields in the order the Parcel constructor reads them back: string, float, then
     * string list. Changing one order without the other breaks unparceling.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(materialId)
        writeFloat(score)
        writeStringList(matchedFields)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaterialInfoBean> = object : Parcelable.Creator<MaterialInfoBean> {
            override fun createFromParcel(source: Parcel): MaterialInfoBean = MaterialInfoBean(source)
            override fun newArray(size: Int): Array<MaterialInfoBean?> = arrayOfNulls(size)
        }
    }
}
