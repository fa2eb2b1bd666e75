/*
 * Shows one library material passed in the launch intent and acts on it from the options menu. The
 * material can appear as an image, as a video thumbnail with a play button, or as a generic icon
 * chosen by its extension. onCreate takes the Material from the "EXTRA_MATERIAL_INFO" extra, and
 * onCreateView binds the views and calls setupPreview. setupPreview sets the title, requests
 * storage permission if it is missing, and has loadPreview pick the display path. The material
 * field is shared state: the menu handlers read it, a granted permission reloads the preview,
 * onResume may replace it from MaterialStore, and finishWithoutMaterial clears it.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import services.ServiceLocator
import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.tracker.Tracker
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.payment.CommonTypeConverters
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.c2t.C2tUtils
import com.obnevio.c2t.ExportManager
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import app.attachments.SyncStatus
import app.broadcast.getBitmapFromDrawable
import app.resource.lookup.SharingIntentHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import library.db.MaterialStore
import library.ui.MaterialUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.File

class MaterialPreviewFragment : EvernoteFragment(), AnkoLogger {

    private val tag = "MaterialPreviewFragment"

    override fun getFragmentName(): String = tag

    private var previewImageView: ImageView? = null
    private var commonImageView: SubsamplingScaleImageView? = null
    private var videoPlayButton: ImageView? = null

    /**
     * Null until onCreate finds it in the intent. onResume can replace it with a freshly loaded
     * copy or set it to null.
     */
    private var material: Material? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (launchIntent != null) {
            val intent = launchIntent
            // The extra may be absent or of another type; the is-check below keeps only a real
            // Material.
            val obj = intent?.getSerializableExtra("EXTRA_MATERIAL_INFO")

            if (obj is Material) {
                material = obj
            }
        }

        // With no usable material there is nothing to preview, so the host activity is closed.
        // Later code reads material through safe calls.
        if (material == null) {
            requireActivity().finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.library_material_preview, container, false)

        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        setToolbar2(toolbar)

        commonImageView = rootView.findViewById(R.id.preview_common_img)
        previewImageView = rootView.findViewById(R.id.preview_img)
        videoPlayButton = rootView.findViewById(R.id.preview_video_play)
        videoPlayButton?.onClick {
            val path = material?.localFilePath!!
            val u = Uri.fromFile(File(path))
            val intent = Intent(Intent.ACTION_VIEW)
            ServiceLocator.get(this@MaterialPreviewFragment, EvernoteComponent::class.java).getComposerComponent()
                    ?.attachToIntent(intent, AppComponents.accountManager().activeAccountOrDefault.getUserId(), u,
                            SharingIntentHelper.AccessMode.READ, "video/*")

            // resolveActivity checks that some installed app can handle the intent before starting
            // it; otherwise a toast says the video is not supported.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
                Tracker.trackEvent("Library", "play_video", "", null)
            } else {
                ToastUtils.showShortMessage(R.string.library_video_notsupport)
            }
        }
        // Runs after all views are bound, because loadPreview writes into them.
        setupPreview()
        return rootView
    }

    /**
     * The preview is loaded right away whether or not storage permission is held yet.
     * onRequestPermissionsResult loads it again once the permission is granted.
     */
    private fun setupPreview() {
        val activity = mActivity as EvernoteFragmentActivity
        activity.setTitle(material?.name)
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
        }
        loadPreview()
    }

    /**
     * Branch order matters: the exact, case-insensitive match on two ImageType entries comes
     * before the endsWith test across all ImageType values. Those two types therefore go to Glide
     * in previewImageView, while every other image type goes to the subsampling view. A null
     * extension is treated as an empty string.
     */
    private fun loadPreview() {
        val extension = material?.extension ?: ""
        // Two of the image types are shown with Glide, the others with the subsampling view
        if (ImageType.values()[2].extension.equals(extension, true)
                || ImageType.values()[1].extension.equals(extension, true)) {
            commonImageView?.visibility = View.GONE
            previewImageView?.visibility = View.VISIBLE
            Glide.with(this).asDrawable().load(material?.localFilePath?.let { File(it) })
                    .into(previewImageView!!)
        } else if (ImageType.values().any { extension.endsWith(it.extension, true) }) {
            // The subsampling view needs a file path. Without one, nothing is set and both views
            // keep their current visibility.
            if (material?.localFilePath != null) {
                previewImageView?.visibility = View.GONE
                commonImageView?.visibility = View.VISIBLE
                commonImageView?.setImage(ImageSource.uri(material?.localFilePath!!))
            }
        } else if (VideoType.values().any { extension.endsWith(it.extension, true) }) {
            // Videos show a Glide-loaded thumbnail of the local file, with the play button on top.
            previewImageView?.visibility = View.VISIBLE
            commonImageView?.visibility = View.GONE
            videoPlayButton?.visibility = View.VISIBLE
            Glide.with(this).asDrawable().load(material?.localFilePath?.let { File(it) })
                    .into(previewImageView!!)
        } else {
            previewImageView?.visibility = View.GONE
            commonImageView?.visibility = View.VISIBLE

            // Fallback for non-image, non-video types: an icon resource for the extension. A
            // result of zero or less means no icon, and the view stays visible but empty.
            val commonImg = MaterialUtils.getCommonIconRes(extension)
            if (commonImg > 0) {
                commonImageView?.let {
                    // Skipped when the fragment has no context. The drawable resource is turned
                    // into a bitmap because it is fed to ImageSource.bitmap.
                    context?.let { ctx -> it.setImage(ImageSource.bitmap(ctx.getBitmapFromDrawable(commonImg))) }
                }
            }
        }
    }

    /**
     * Each handled item returns true to consume the click; unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.create_note -> {
                // Blocks only when a material exists whose hasLocalFile is false or null.
                // Otherwise the file Uri is sent as EXTRA_STREAM with new-task and read-grant
                // flags.
                if (material != null && material?.hasLocalFile != true) {
                    Toast.makeText(context, R.string.library_tips_please_dowload, Toast.LENGTH_SHORT).show()
                } else {
                    val intent = Intent("com.obnevio.action.CREATE_NEW_NOTE")
                    val uris = arrayListOf(Uri.fromFile(File(material?.localFilePath)))

                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    intent.putExtra("NEW_NOTE_SKIP_VIEW_MODE", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    mActivity.startActivity(intent)
                }
                return true
            }
            R.id.detail_info -> {
                if (material != null) {
                    val intent = Intent()
                    // Material was read with getSerializableExtra, so it can be passed back the
                    // same way to the detail activity.
                    intent.putExtra("EXTRA_MATERIAL_INFO", material)
                    intent.setClass(Evernote.getAppContext(), MaterialDetailActivity::class.java)
                    startActivity(intent)
                }
                Tracker.trackEvent("Library", "material_details", "", null)
                return true
            }
            R.id.download -> {
                // This item only records the event here, and onPrepareMenu always disables it.
                Tracker.trackEvent("Library", "more_options", "download_material", null)
                return true
            }
            R.id.delete -> {
                if (material != null) {
                    // The positive button hands this fragment and the material to
                    // MaterialPreviewConfirmListener. Cancel and dismissal use the shared
                    // listeners.
                    ENAlertDialogBuilder(requireContext()).setTitle(R.string.library_delete_title)
                            .setMessage(R.string.library_delete_message)
                            .setPositiveButton(R.string.confirm, MaterialPreviewConfirmListener(this, material!!))
                            .setNegativeButton(R.string.cancel, DismissClickListener)
                            .setOnCancelListener(CancelListener).create().show()
                }
                Tracker.trackEvent("Library", "more_options", "delete_material", null)
                return true
            }
            R.id.export_material_to_et -> {
                C2tUtils.trackAction("material_menu", "click_export_material")
                // The export flow receives the host activity and the material id, which may be
                // null.
                ExportManager.startExportFlow(activity, 3, material?.materialId)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun getMenuResId(): Int = R.menu.material_preview_menu

    /** The material shown, or null when none was passed. */
    fun getMaterial(): Material? = material

    /** The material was deleted: forgets it and closes the preview screen. */
    fun finishWithoutMaterial() {
        material = null
        activity?.finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // handleResult maps the storage request's outcome. A grant reloads the preview, since the
        // first load may have run without file access. EXPLAIN and DENIED open the explanation
        // screen with different explanation types.
        var result = PermissionManager.getInstance().handleResult(Permission.STORAGE, permissions, grantResults)
        when (result) {
            PermissionManager.Result.GRANTED -> loadPreview()
            PermissionManager.Result.EXPLAIN -> PermissionExplanationActivity.startForFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED)
            PermissionManager.Result.DENIED -> PermissionExplanationActivity.startForFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED)
        }
    }

    override fun onResume() {
        // Logs whether MaterialUtils currently asks for a refresh, together with this fragment
        // instance.
        info { "onResume shouldRefreshData = ${MaterialUtils.shouldRefreshData()}, this = $this" }
        super.onResume()
        // The title is taken from MaterialUtils' current material when one is set, which may
        // differ from the field here.
        MaterialUtils.getCurrentMaterial()?.run {
            (mActivity as EvernoteFragmentActivity).setTitle(this.name)
        }
        // Reloads only when MaterialUtils flags a refresh and a material with an id is held. The
        // query result is delivered on the main thread because it touches views.
        if (MaterialUtils.shouldRefreshData() && material != null) {
            val materialId = material!!.materialId
            if (materialId != null) {
                MaterialStore.loadMaterial(materialId)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {
                            @Suppress("UNCHECKED_CAST")
                            material = (it as ArrayList<Material>).firstOrNull()
                            if (material == null) {
                                finishActivity()
                            } else {
                                setupPreview()
                            }
                        }
            }
        }
    }

    /**
     * The download item is always disabled. The export item is visible only when C2tUtils allows
     * it.
     */
    override fun onPrepareMenu(menu: Menu) {
        if (menu == null) {
            return
        }
        for (menuItem in ToolbarUtils.getMenuItems(menu)) {
            when (menuItem.itemId) {
                R.id.download -> {
                    menuItem.isEnabled = false
                }

                R.id.export_material_to_et -> {
                    menuItem.isVisible = C2tUtils.isC2tAllowed()
                    if (menuItem.isVisible) {
                        val currentMaterial = material
                        // Enabled only when the material exists, its syncState equals
                        // SyncStatus.SUCCESS.id, and the run block yields false. For example, a
                        // blocked extension makes the block return true without checking the file
                        // type, so the item is disabled. A synced material whose extension passes
                        // both checks yields false and is enabled.
                        menuItem.isEnabled = (C2tUtils.isC2tAllowed() && currentMaterial != null &&
                                currentMaterial.syncState == SyncStatus.SUCCESS.id
                                && (currentMaterial.extension ?: "").run {
                                    if (!CommonTypeConverters.isBlockedExtension(this)) {
                                        CommonTypeConverters.isBlockedFileType(currentMaterial.extension ?: "")
                                    } else {
                                        true
                                    }
                                } == false)
                    }
                }
            }
        }
    }

    override fun getDialogId(): Int = 6525

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
