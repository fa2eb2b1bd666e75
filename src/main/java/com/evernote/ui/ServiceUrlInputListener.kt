package com.evernote.ui

import android.content.DialogInterface
import android.widget.EditText
import java.io.File
import java.io.IOException

/**
 * OK of the test screen's "custom service URL" input: writes a bootstrap file whose "china" and
 * "intl" entries are the URL typed in (an empty field keeps the file as it is).
 */
class ServiceUrlInputListener(
    private val input: EditText,
    private val serverID: Int,
    private val bootstrapFile: File
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val url = input.text?.toString()?.trim().orEmpty()
        if (url.isEmpty()) {
            return
        }
        try {
            TestPreferenceActivity.writeBootstrap(
                serverID, bootstrapFile,
                "{\n\"china\":\"$url\",\n\"intl\":\"$url\"\n\n}"
            )
        } catch (e: IOException) {
            TestPreferenceActivity.LOGGER.error("can't write the bootstrap file", e)
        }
    }
}
