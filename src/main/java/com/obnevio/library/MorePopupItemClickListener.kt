/*
 * Carries out the action picked from a material's more-options popup. The popup is dismissed
 * first. The clicked row's text is then compared with labels from ExportManager.resolveString to
 * choose among create note, download, export, details, delete and transcribe. Download and detail
 * requests both reach updateDownloadProgress with the material's adapter index. Transcription runs
 * in the fragment's lifecycleScope, using a controller kept on the fragment.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.audiotranscribe.controller.MaterialTranscribeController
import com.obnevio.c2t.C2tUtils
import com.obnevio.c2t.ExportManager
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import app.tracking2.EventTracker
import kotlinx.coroutines.launch
import library.ui.MaterialUtils
import java.io.File

internal class MorePopupItemClickListener(
    private val window: ListPopupWindow,
    private val fragment: LibraryListFragment,
    private val view: View,
    private val material: Material
) : AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>?,
        v: View?,
        pos: Int,
        id: Long
    ) {
        // Because dismissal comes before the match, a row that is not a TextView or has an
        // unmatched label still closes the popup and does nothing else.
        window.dismiss()
        (v as? TextView)?.also { textView ->
            when (textView.text) {
                ExportManager.resolveString(R.string.library_create_note_with_material) -> {
                    // A note needs the file on disk; without it, the user only gets a toast.
                    if (!material.hasLocalFile) {
                        ToastUtils.showShort(R.string.library_tips_please_dowload)
                    } else {
                        // The intent carries the file as one file Uri in the STREAM extra and the
                        // material id in a one-element LOCAL_ONLY list. It also asks to skip view
                        // mode and adds FLAG_ACTIVITY_NEW_TASK and FLAG_GRANT_READ_URI_PERMISSION.
                        val localNotes = arrayListOf<String?>()
                        localNotes.add(material.materialId)
                        val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                            .putParcelableArrayListExtra(
                                "android.intent.extra.STREAM",
                                arrayListOf(
                                    Uri.fromFile(File(material.localFilePath))
                                )
                            )
                            .putStringArrayListExtra("android.intent.extra.LOCAL_ONLY", localNotes)
                            .putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        fragment.mActivity.startActivity(intent)
                    }
                }
                ExportManager.resolveString(R.string.library_download_material) -> {
                    Tracker.trackEvent(
                        "Library",
                        "more_options",
                        "download_material",
                        null
                    )
                    // A download starts only when the file is not local and downloadProgressMap
                    // has no entry for its id, so repeated taps do not start a second download.
                    if (!material.hasLocalFile &&
                        !fragment.downloadProgressMap.containsKey(material.materialId)
                    ) {
                        // index is null when materialAdapter is null, and it is passed on as is.
                        val index = fragment.materialAdapter?.indexOfMaterial(
                            material.materialId
                        )
                        fragment.updateDownloadProgress(material, index)
                    }
                }
                ExportManager.resolveString(R.string.export_material_to_et) -> {
                    C2tUtils.trackAction("material_list_menu", "click_export_material")
                    // When canExport rejects the material, only the tracking call above has any
                    // effect.
                    if (ExportManager.canExport(material)) {
                        ExportManager.startExportFlow(
                            fragment.activity, 3, material.materialId
                        )
                    }
                }
                ExportManager.resolveString(R.string.library_detail_info) -> {
                    Tracker.trackEvent(
                        "Library",
                        "material_details",
                        "",
                        null
                    )
                    // Without a local file, asking for details starts a download instead of
                    // opening the detail screen.
                    if (!material.hasLocalFile) {
                        val index = fragment.materialAdapter?.indexOfMaterial(
                            material.materialId
                        )
                        fragment.updateDownloadProgress(material, index)
                    } else {
                        // Selection mode is switched off before the detail activity starts, and
                        // the Material itself travels in EXTRA_MATERIAL_INFO.
                        MaterialUtils.setSelectionMode(false)
                        val intent = Intent()
                        intent.putExtra("EXTRA_MATERIAL_INFO", material)
                        intent.setClass(
                            Evernote.getEvernoteApplicationContext(),
                            MaterialDetailActivity::class.java
                        )
                        fragment.startActivity(intent)
                    }
                }
                ExportManager.resolveString(R.string.library_delete_material) -> {
                    Tracker.trackEvent(
                        "Library",
                        "delete_material",
                        "",
                        null
                    )
                    // The single material is wrapped in a one-element list, with false as the
                    // first argument.
                    fragment.showDeleteConfirm(
                        false,
                        arrayListOf(material)
                    )
                }
                ExportManager.resolveString(R.string.audio_transcribe) -> {
                    // The coroutine belongs to the fragment's lifecycleScope and is cancelled when
                    // that lifecycle is destroyed. The controller is created on first use and
                    // reused by later transcriptions.
                    fragment.lifecycleScope.launch {
                        if (fragment.audioController == null) {
                            fragment.audioController = MaterialTranscribeController(fragment)
                        }
                        EventTracker.reportLibraryEvent(
                            "asr_material",
                            "material",
                            material.materialId
                        )
                        fragment.audioController?.startTranscribe(
                            fragment.mActivity,
                            material
                        )
                    }
                }
            }
        }
    }

}
