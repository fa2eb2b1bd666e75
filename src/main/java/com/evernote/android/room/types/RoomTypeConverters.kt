/*
 * Each enum is written as its value, and a null value is written as null. Reading looks the number
 * back up in its enum. NoteRestrictions is packed into one int of bit flags and unpacked again, so
 * each pair must agree on the bit values.
 */
package com.evernote.android.room.types

import androidx.room.TypeConverter
import app.auth.NoteRestrictions
import app.model.enums.NotebookKind
import app.model.enums.NotificationMode
import app.model.enums.SharingLevel
import app.model3.SyncMode
import lookup.ContactKind
import messages.AttachmentType

/**
 * Room converters for the enum-like columns of the note, notebook and message tables: each value
 * is stored as its number; restrictions as a bit mask of their flags.
 */
object RoomTypeConverters {

    @JvmStatic
    @TypeConverter
    fun syncModeToInt(mode: SyncMode?): Int? = mode?.value

    @JvmStatic
    @TypeConverter
    fun intToSyncMode(value: Int?): SyncMode? = value?.let { SyncMode.fromValue(it) }

    /**
     * The bits are title 1, content 2, email 4, share 8 and share publicly 16. For example, no
     * email plus no share stores 12. Changing a bit would misread rows that are already stored.
     */
    @JvmStatic
    @TypeConverter
    fun noteRestrictionsToInt(restrictions: NoteRestrictions?): Int? = restrictions?.let {
        (if (it.isNoUpdateTitle) 1 else 0) or
            (if (it.isNoUpdateContent) 2 else 0) or
            (if (it.isNoEmail) 4 else 0) or
            (if (it.isNoShare) 8 else 0) or
            (if (it.isNoSharePublicly) 16 else 0)
    }

    /**
     * Only set bits turn flags on, and other flags keep their defaults. A mask of 0 still gives an
     * object, not null, and bits above 16 are ignored.
     */
    @JvmStatic
    @TypeConverter
    fun intToNoteRestrictions(mask: Int?): NoteRestrictions? = mask?.let {
        NoteRestrictions().apply {
            if (it and 1 != 0) isNoUpdateTitle = true
            if (it and 2 != 0) isNoUpdateContent = true
            if (it and 4 != 0) isNoEmail = true
            if (it and 8 != 0) isNoShare = true
            if (it and 16 != 0) isNoSharePublicly = true
        }
    }

    @JvmStatic
    @TypeConverter
    fun attachmentTypeToInt(type: AttachmentType?): Int? = type?.value

    @JvmStatic
    @TypeConverter
    fun intToAttachmentType(value: Int?): AttachmentType? = value?.let { AttachmentType.findByValue(it) }

    @JvmStatic
    @TypeConverter
    fun contactKindToInt(kind: ContactKind?): Int? = kind?.value

    @JvmStatic
    @TypeConverter
    fun intToContactKind(value: Int?): ContactKind? = ContactKind.findByValue(value)

    @JvmStatic
    @TypeConverter
    fun notebookKindToInt(kind: NotebookKind?): Int? = kind?.value

    /**
     * This is a linear search over all values, and an unknown number gives null rather than an
     * error.
     */
    @JvmStatic
    @TypeConverter
    fun intToNotebookKind(value: Int?): NotebookKind? = value?.let { v -> NotebookKind.values().firstOrNull { it.value == v } }

    @JvmStatic
    @TypeConverter
    fun notificationModeToInt(mode: NotificationMode?): Int? = mode?.value

    @JvmStatic
    @TypeConverter
    fun intToNotificationMode(value: Int?): NotificationMode? = NotificationMode.fromValue(value)

    @JvmStatic
    @TypeConverter
    fun sharingLevelToInt(level: SharingLevel?): Int? = level?.value

    @JvmStatic
    @TypeConverter
    fun intToSharingLevel(value: Int?): SharingLevel? = SharingLevel.fromValue(value)
}
