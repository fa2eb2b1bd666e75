/*
 * Shows the details of one Material passed in the launch intent: a preview image, an editable file
 * name, the size, the creation date and, for audio or video, a duration row. Renaming is driven by
 * focus on the name field. Gaining focus shows the bare name and makes a fresh current material in
 * MaterialUtils. Losing focus, which a touch outside the field also causes, calls renameFile.
 * renameFile copies the file to a path built from the new name, saves the material and deletes the
 * old file. Storage permission is needed for renaming and is requested when the view is built, and
 * pendingRename tells the permission callback which work to resume.
 */
package com.obnevio.library

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.broadcast.getBitmapFromDrawable
import app.util2.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.util.FileUtils2
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.Operation
import activation.ActivationResult
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import library.db.MaterialStore
import library.ui.MaterialUtils as MaterialFileUtils
import library.ui.MaterialUtils
import logging.Logger2
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class MaterialDetailFragment : EvernoteFragment(), AnkoLogger {

    private var previewImage: ImageView? = null
    private var fileNameEdit: EditText? = null
    private var dateFormat: SimpleDateFormat? = null

    private val fragmentName = "MaterialDetailFragment"

    private var material: Material? = null

    /**
     * True only while renameFile is waiting for a storage grant; onRequestPermissionsResult then
     * retries the rename instead of reloading the thumbnail.
     */
    private var pendingRename = false

    override fun getToolbarTitle() = getString(R.string.library_detail_info)

    override fun getFragmentName(): String = fragmentName

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        Tracker.trackEvent("Library","material_details","show_details", null)

        // The cast needs the extra to be present and to hold a Material, otherwise onCreate
        // throws.
        material = (launchIntent?.getSerializableExtra("EXTRA_MATERIAL_INFO")
                as Material)
        val pattern = getString(R.string.library_date_format_with_year)
        dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.library_material_detail, container, false)

        setToolbar(view.findViewById(R.id.toolbar))
        previewImage = view.findViewById(R.id.detail_img)

        // Cleared before asking, so that a grant arriving from this request reloads the thumbnail
        // rather than starting a rename; the thumbnail is attempted right away regardless.
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            pendingRename = false
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
        }
        updateThumbnail()

        fileNameEdit = view.findViewById(R.id.detail_file_name)
        fileNameEdit?.setText(material?.fullName)
        fileNameEdit?.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                info { "edit text hasFocus = $hasFocus" }
                // Losing focus commits the edit; the field then shows the full name again, unless
                // the rename is waiting on a storage permission grant.
                if (!hasFocus) {
                    renameFile()
                    // While a rename waits for permission, the field keeps the typed name so the
                    // retry can read it from the field.
                    if (!pendingRename) fileNameEdit?.setText(material?.fullName)
                } else {
                    // The blank Material that carries only this id is what onPause later writes
                    // the edited text into.
                    MaterialUtils.setCurrentMaterial(Material())
                    MaterialUtils.getCurrentMaterial()?.materialId = material?.materialId
                    Tracker.trackEvent("Library","material_details","change_filename", null)
                    fileNameEdit?.setText(material?.name)
                }
            }
        })



        val fileSizeView = view.findViewById<TextView>(R.id.detail_file_size)
        val dateCreatedView = view.findViewById<TextView>(R.id.detail_date_created)

        fileSizeView.text = MaterialUtils
                .formatFileSize(context, material?.resourceSize ?: 0L)
        // The format pattern comes from the string resource read in onCreate.
        dateCreatedView.text = dateFormat?.format(material?.createTime)

        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // a touch outside the file name field hides the keyboard and ends editing
                    val isOutSide = (event.x <= (fileNameEdit?.left ?: 0)) or
                            (event.x >= (fileNameEdit?.right ?: 0)) or
                            (event.y <= (fileNameEdit?.top ?: 0)) or
                            (event.y >= (fileNameEdit?.bottom ?: 0))
                    if (isOutSide) {
                        Utils.hideKeyboard(mActivity, 0, 1)
                        fileNameEdit?.clearFocus()
                    }

                }
                // Returning false leaves the touch unconsumed, so the usual handling of the event
                // goes on.
                return false
            }
        })
        val audioLengthView = view.findViewById<TextView>(R.id.detail_duration)
        val audioLengthTip = view.findViewById<TextView>(R.id.detail_duration_tips)
        val length = material?.audioLength ?: 0L
        val fileExt = material?.extension ?: ""
        var isShown = false

        // The labelled run lets return@exit leave both loops at the first extension matched,
        // ignoring case, from the a_2 or b_2 lists.
        run exit@ {
            androidx.appcompat.view.a_2.audioTypes().forEach {
                if (fileExt.equals(androidx.appcompat.view.a_2.audioExtension(it), true)) {
                    isShown = true

                    return@exit
                }
            }
            androidx.appcompat.widget.b_2.videoTypes().forEach {
                if (fileExt.equals(androidx.appcompat.widget.b_2.videoExtension(it), true)) {
                    isShown = true

                    return@exit
                }
            }
        }

        // Any other file leaves the duration views as the layout defines them.
        if (!isShown) return view

        audioLengthView.text = MaterialUtils.formatDuration(length)
        audioLengthView.visibility = View.VISIBLE
        audioLengthTip.visibility = View.VISIBLE

        return view
    }

    override fun onPause() {
        super.onPause()
        // Only the current material set when the field gained focus receives the text; the
        // fragment's own material is untouched here.
        MaterialUtils.getCurrentMaterial()?.name = fileNameEdit?.text?.toString()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val result = PermissionManager.getInstance().checkPermissionResult(Permission.STORAGE, permissions, grantResults)
        when (result) {
            PermissionManager.Result.GRANTED -> {
                // Resumes a rename that was deferred, then shows the full name as the focus
                // listener would have.
                if (pendingRename) {
                    this.renameFile()
                    fileNameEdit?.setText(material?.fullName)
                }else{
                    this.updateThumbnail()
                }
            }
            PermissionManager.Result.EXPLAIN -> PermissionExplanationActivity.startForFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
            PermissionManager.Result.DENIED -> PermissionExplanationActivity.startForFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
        }
    }

    override fun onResume() {
        super.onResume()
        Tracker.trackPageView("material_details")
    }

    override fun getDialogId() = 6525

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Commits the edited name: with no storage permission, it sets pendingRename, asks for
     * permission and stops, and the permission callback calls it again.
     */
    private fun renameFile() {
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            pendingRename = true
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
            return
        }

        pendingRename = false
        val old = material ?: return
        val oldName = old.name
        val oldPath = old.localFilePath
        val newName = fileNameEdit?.text.toString()

        //数据未修改，或者更新没有名字的图片，这里不做任何处理
        info { "oldName = $oldName, newName = $newName" }
        // An empty name puts the old one back in the field; an unchanged name needs no work.
        if (newName.isEmpty()) {
            fileNameEdit?.setText(oldName)
            return
        } else if (newName == oldName) {
            return
        }

        try {
            val oldFile = File(old.localFilePath)
            // The name is set first because getMaterialFilePath derives the new path from the
            // material.
            old.name = newName
            val newFile = File(MaterialFileUtils.getMaterialFilePath(old))
            info { "oldFile.name = ${oldFile.name}, newFile.name = ${newFile.name}" }
            info { "oldFile.path = ${oldFile.path}, newFile.path = ${newFile.path}" }
            //如果源文件不存在这里不生成任何新的material
            if (!oldFile.exists()) {
                return
            } else {
                // The file is copied, not moved; a result below zero is taken as failure, and then
                // the material is neither saved nor is the old file removed.
                val fileSize = FileUtils2.copyToFile(oldFile.inputStream(), newFile)
                info { "fileSize = $fileSize" }
                if (fileSize >= 0) {
                    old.name = newName
                    old.localFilePath = newFile.path
                    old.updateTime = System.currentTimeMillis()
                    old.clientUpdateTime = old.updateTime
                    old.active = com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(ActivationResult.fromId(2))
                    old.dirty = com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(ActivationResult.fromId(2))
                    // The material is marked changed, with status UPDATE, before it is stored;
                    // subscribe() starts the store update without waiting for it.
                    old.hasDirtyFile = true
                    old.status = Operation.UPDATE.id
                    info { "update material = $old" }
                    // Selection mode is switched on in MaterialUtils before the changed material
                    // is handed to the store.
                    MaterialUtils.setSelectionMode(true)
                    MaterialStore.updateMaterial(old).subscribe()
                    info { "start sync from detail fragment" }
                    // The old file is deleted only after a successful copy.
                    if (oldFile.exists()) {
                        oldFile.delete()
                        if (Logger2.isLoggable(4, null)) Logger2.log(4, null, null, "delete old file")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The old name is restored only if localFilePath still holds the old path, that is, if
            // the failure came before the material took the new file.
            if (old.localFilePath == oldPath) old.name = oldName
        }
    }


    /**
     * Picks the preview: images and videos are loaded from the local file through Glide, and any
     * other type gets a static icon. A material with no extension throws NullPointerException.
     */
    private fun updateThumbnail() {
        val ext = material?.extension ?: throw NullPointerException()
        var isImageType = false
        run exit@ {
            // For example, an extension of "JPG" matches an ImageType whose extension is "jpg",
            // because equals ignores case.
            ImageType.values().forEach {
                if (ext.equals(it.extension, true)) {
                    isImageType = true

                    return@exit
                }
            }
        }

        if (!isImageType) {
            val ext2 = material?.extension ?: throw NullPointerException()

            run exit@ {
                // Videos go through the same Glide path as images, so a frame of the video file is
                // decoded as the bitmap.
                androidx.appcompat.widget.b_2.videoTypes().forEach {
                    if (ext2.equals(androidx.appcompat.widget.b_2.videoExtension(it), true)) {
                        isImageType = true

                        return@exit
                    }
                }
            }

            if (!isImageType) {
                val fileIconRes = MaterialUtils.getFileIconRes(material?.extension ?: throw NullPointerException())
                // Only a positive resource id is used; otherwise the image view is left as it is.
                if (fileIconRes > 0) {
                    previewImage?.setImageBitmap(context?.let {
                            it.getBitmapFromDrawable(fileIconRes) })
                }

                return
            }
        }

        val resources = resources
        val metrics: DisplayMetrics? = resources.displayMetrics
        if (metrics != null) {
            if (material?.localFilePath != null) {
                // The bitmap is fitted to the screen width and a height of 188 dp and then
                // center-cropped. The type icon shows while it loads. Nothing loads when there is
                // no local path.
                Glide.with(previewImage ?: throw NullPointerException())
                        .asBitmap()
                        .load(File(material?.localFilePath ?: ""))
                        .placeholder(MaterialUtils.getFileIconRes(material?.extension ?: ""))
                        .apply(RequestOptions()
                                .override(metrics.widthPixels, DimensionUtil.dpToPx(requireContext(), 188f))
                                .transform(com.bumptech.glide.load.resource.bitmap.CenterCrop())
                        ).into(previewImage ?: throw NullPointerException())
            }
        }
    }
}
