package app.attachments

enum class UploadResult{
    SUCCESS,
    EXCEED_UPLOAD_LIMIT,
    MATERIAL_EXISTS,
    MATERIAL_NOT_EXISTS,
    LOCK_ACQUISITION_FAILURE,
    EXCEED_SINGLE_FILE_LIMIT,
    UNKNOWN_HOST,
    UNKNOWN,
    // Results the material service reports by code (see fromCode). They come after UNKNOWN so the
    // ordinals of the entries above, which fromOrdinal decodes, stay as they were.
    DUPLICATE_RESOURCE_HASH,
    SUCCESS_WITHOUT_RESOURCE_HASH,
    DUPLICATE,
    ALREADY_DELETED,
    EXCEED_CAPACITY_LIMIT,
    SYSTEM_ERROR_TRY_AGAIN;

    companion object {
        /**
         * Ordinals outside 0..7 give UNKNOWN instead of throwing, so reordering entries changes
         * which value an existing ordinal decodes to.
         */
        fun fromOrdinal(i:Int): UploadResult {
            values().forEach{
                if(it.ordinal==i)
                    return it
            }
            return UNKNOWN
        }

        /**
         * The result code of the material service's upload and delete answers: 0 success,
         * 1 duplicate resource hash, 2 success without resource hash, 3 duplicate, 4 already
         * deleted, 5 the material already exists, 6 capacity limit exceeded, 7 system error (try again);
         * any other code is UNKNOWN.
         */
        @JvmStatic
        fun fromCode(code: Int): UploadResult = when (code) {
            0 -> SUCCESS
            1 -> DUPLICATE_RESOURCE_HASH
            2 -> SUCCESS_WITHOUT_RESOURCE_HASH
            3 -> DUPLICATE
            4 -> ALREADY_DELETED
            5 -> MATERIAL_EXISTS
            6 -> EXCEED_CAPACITY_LIMIT
            7 -> SYSTEM_ERROR_TRY_AGAIN
            else -> UNKNOWN
        }
    }
}
