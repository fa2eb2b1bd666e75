package com.evernote.ui.helper

data class NoteSharingProperties(
    val title: String?,
    val shareDateMs: Long,
    val url: String?) {

    companion object {
        /**
         * A share date of -1 marks "not shared", and the title and url are null.
         */
        @JvmStatic
        val EMPTY = NoteSharingProperties(null, -1, null)

        /** The "not shared" value ([EMPTY]), under the name Java callers use. */
        @JvmStatic
        fun getEmpty(): NoteSharingProperties = EMPTY
    }
}
