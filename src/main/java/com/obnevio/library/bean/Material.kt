package com.obnevio.library.bean

import android.net.Uri
import java.io.Serializable

/**
 * One item of the material library: a file the user added, its sync state and its local copy.
 * Stored by library.db.MaterialDao; passed between screens as the "EXTRA_MATERIAL_INFO" extra.
 */
class Material : Serializable {
    var materialId: String? = null
    var name: String? = null
    var resourceHash: String? = null
    var resourceSize: Long = 0L
    var localFilePath: String? = null
    var hasLocalFile: Boolean = false
    var audioLength: Long = 0L
    var videoLength: Long = 0L
    var mime: String? = null
    var extension: String? = null
    var createTime: Long = 0L
    var updateTime: Long = 0L
    var clientUpdateTime: Long = 0L
    var dirty: Boolean = false
    var hasDirtyFile: Boolean = false
    var syncTime: Long = 0L
    var syncState: Int = 0
    var active: Boolean = true
    var accountId: String? = null
    var content: String? = null
    var source: Int = 0
    var mark: ArrayList<Long>? = null
    var translateState: Int = 0
    var transferType: Int = 0
    var localType: Int = 0
    var localCoverImagePath: String? = null
    var status: Int = 0
    var isSelected: Boolean = false

    /** The content Uri the file was picked from; not kept when the material is serialized. */
    @Transient
    var fileUri: Uri? = null

    @get:JvmName("isActiveFlag")
    @set:JvmName("setActiveFlag")
    var isActive: Boolean
        get() = active
        set(value) {
            active = value
        }

    @get:JvmName("isDirtyFlag")
    @set:JvmName("setDirtyFlag")
    var isDirty: Boolean
        get() = dirty
        set(value) {
            dirty = value
        }

    /** The file name shown to the user: name plus ".extension" when there is one. */
    val fullName: String?
        get() = if (extension.isNullOrEmpty()) name else "$name.$extension"

    override fun toString(): String =
        "Material(materialId=$materialId, name=$name, extension=$extension, syncState=$syncState)"
}
