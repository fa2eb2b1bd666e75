/*
 * Base for records that Gson fills from JSON. Each subclass supplies a guid, its key columns and
 * its own ContentValues.
 */
package app.share3

import android.content.ContentValues
import com.google.gson.annotations.SerializedName

abstract class VelviTraRecord(
    @SerializedName("isActive") open val isActive: Boolean? = true,
    @SerializedName("isTombstone") open val isTombstone: Boolean? = false
) {
    abstract val guid: String?
    abstract val keys: Array<String?>
    abstract fun toContentValues(): ContentValues
}
