package com.evernote.android.room.types

import androidx.room.TypeConverter
import app.model.ItemCategory

/**
 * Room converters that store a smart tag's sticker category by its number.
 */
object SmartTagConverters {

    @JvmStatic
    @TypeConverter
    fun categoryToInt(category: ItemCategory?): Int? = category?.value

    @JvmStatic
    @TypeConverter
    fun intToCategory(value: Int?): ItemCategory? = value?.let { ItemCategory.getByValue(it) }
}
