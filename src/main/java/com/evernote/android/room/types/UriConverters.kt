package com.evernote.android.room.types

import android.net.Uri
import androidx.room.TypeConverter
import java.io.File

/**
 * Room converters that store files by their path and URIs by their string form.
 */
object UriConverters {

    @JvmStatic
    @TypeConverter
    fun fileToString(file: File?): String? = file?.path

    @JvmStatic
    @TypeConverter
    fun stringToFile(path: String?): File? = path?.let { File(it) }

    @JvmStatic
    @TypeConverter
    fun uriToString(uri: Uri?): String? = uri?.toString()

    @JvmStatic
    @TypeConverter
    fun stringToUri(value: String?): Uri? = value?.let { Uri.parse(it) }
}
