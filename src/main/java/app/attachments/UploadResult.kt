package app.attachments

enum class UploadResult{
    SUCCESS,
    EXCEED_UPLOAD_LIMIT,
    MATERIAL_EXISTS,
    MATERIAL_NOT_EXISTS,
    LOCK_ACQUISITION_FAILURE,
    EXCEED_SINGLE_FILE_LIMIT,
    UNKNOWN_HOST,
    UNKNOWN;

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
    }
}
