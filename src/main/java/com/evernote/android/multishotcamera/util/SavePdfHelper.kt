/*
 * Drives saving and exporting the captured PDF for a host activity that implements SavePdfAdapter.
 * savePdf shows a progress dialog and subscribes to a cached creation task. When the task
 * finishes, it either reports the result through onPdfCreated or shows a size-limit dialog.
 * exportPdf copies the finished file into the gallery album, asking for storage permission first
 * when needed. A flag records a pending permission request and is carried across activity
 * recreation through the saved-instance Bundle.
 */
package com.evernote.android.multishotcamera.util

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity

import app.rx2.PreloadHelper
import app.rx2.RebindObserver
import app.rx2.ResultCache

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ResultType
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.multishotcamera.magic.fragment.dialog.CreatePdfDialog
import com.evernote.android.multishotcamera.magic.fragment.dialog.NoteSizeReachedPdfDialog
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer
import com.evernote.android.multishotcamera.magic.task.AddToGalleryTask
import com.evernote.android.multishotcamera.util.pdf.PdfCreationParams
import com.evernote.android.multishotcamera.util.pdf.PdfFormat
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.completable.CompletableFromAction
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import logging.Logger2

import java.io.File

/**
 * T must be both a FragmentActivity and a SavePdfAdapter, so the helper can show dialogs through
 * the activity and call back into the same object.
 */
open class SavePdfHelper<T>(
    private val mActivity: T,
    private val mMagicIntent: MagicIntent,
    private val mStorageHelper: StorageHelper,
    savedInstanceState: Bundle?
) where T : FragmentActivity, T : SavePdfHelper.SavePdfAdapter {

    private val mVisibilityHelper = ActivityVisibilityHelper.get(mActivity)
    open val magicIntent: MagicIntent get() = mMagicIntent

    /**
     * Set only by savePdf; cancelPdfCreation does nothing while it is still null.
     */
    private var mPdfCreationDisposable: Disposable? = null

    /**
     * Restored from the saved state so a permission request started before recreation is still
     * known afterwards; a null Bundle means false.
     */
    private var mWaitingForStoragePermission = savedInstanceState?.getBoolean(EXTRA_IS_WAITING_FOR_PERMISSION, false) == true
    open val isWaitingForStoragePermission: Boolean get() = mWaitingForStoragePermission


    /**
     * Runs on the IO scheduler and copies the PDF at resultPdfFilePath into the album directory
     * without overwriting. With a file named scan.pdf, the first clash tries "scan.pdf (1)", then
     * "scan.pdf (2)", and so on, because num is appended before it is incremented.
     */
    private fun exportPdfCompletable(): Completable = RxJavaPlugins.onAssembly(CompletableFromAction(Action {
        val magicImageContainer = MagicImageContainer.instance()
        val pdfFile = File(magicImageContainer.resultPdfFilePath)
        val albumDir = AddToGalleryTask.getAlbumStorageDir()
        var destFile = File(albumDir, pdfFile.name)
        var num = 1
        while (destFile.exists()) {
            destFile = File(albumDir, pdfFile.name + " (" + num++ + ")")
        }
        FileUtils.copy(pdfFile, destFile)
    })).subscribeOn(Schedulers.io())

    /**
     * Re-entering savePdf re-attaches to the creation task under the same cache key and rebind
     * tag.
     */
    open fun onRebindObservable() {
        savePdf()
    }

    @MainThread
    open fun savePdf() {
        val manager = mActivity.supportFragmentManager
        // The dialog is added only once, and pending transactions are run at once, so repeated
        // calls (for example on rebind) do not stack duplicate dialogs.
        if (manager.findFragmentByTag("CreatePdfDialog") == null) {
            mVisibilityHelper.showDialog(CreatePdfDialog.create(false), "CreatePdfDialog")
            manager.executePendingTransactions()
        }

        // Looks up a task stored under KEY_CREATE_PDF_CACHE. Only when that lookup returns null
        // does it build a new A4 vertical PDF task and pass it through PreloadHelper's cache
        // transformer under that same key.
        val task: Observable<File> = ResultCache.getFlowable<Observable<File>>(KEY_CREATE_PDF_CACHE)
                ?: PdfCreationParams(PdfFormat.A4_VERTICAL)
                        .create(mActivity).toObservable()
                        .compose(PreloadHelper.getInstance().cache<File>(KEY_CREATE_PDF_CACHE, mActivity, true))
        mPdfCreationDisposable = task
                .compose(PreloadHelper.getInstance().rebind<File>(mActivity, TAG_CREATE_PDF, true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<File> {
                    MagicImageContainer.instance().resultPdfFilePath = it.absolutePath

                    // Available space is queried with toCamera true unless the result type is PDF.
                    // If the file's byte length exceeds that space, the progress dialog is swapped
                    // for the size-limit dialog instead of reporting success.
                    val toCamera = mActivity.getResultType() != ResultType.PDF
                    if (it.length() > mStorageHelper.getAvailableStorageSize(toCamera)) {
                        mVisibilityHelper.dismissDialog("CreatePdfDialog")
                        mVisibilityHelper.showDialog(NoteSizeReachedPdfDialog(), "NoteSizeReachedPdfDialog")
                    } else {
                        mActivity.onPdfCreated(mActivity.getResultType())
                    }
                }, Consumer<Throwable> { throwable ->
                    Logger2.instance.log(6, null, throwable, null)
                    Toast.makeText(mActivity, R.string.amsc_pdf_creation_failed, Toast.LENGTH_SHORT).show()
                    mVisibilityHelper.dismissDialog("CreatePdfDialog")
                }, Action { })
    }

    /**
     * Disposes the subscription, cancels the rebind tag and releases the cache key that savePdf
     * looks up. It has no effect if savePdf was never called.
     */
    open fun cancelPdfCreation() {
        if (mPdfCreationDisposable != null) {
            mPdfCreationDisposable!!.dispose()
            PreloadHelper.getInstance().cancel(mActivity, TAG_CREATE_PDF)
            PreloadHelper.getInstance().release(null, KEY_CREATE_PDF_CACHE)
        }
    }

    /**
     * There are three paths. With permission already held, the file is copied straight away. If
     * permission was requested before and no rationale should be shown, the app's system settings
     * screen is opened with REQUEST_CODE_STORAGE_PERMISSION. Otherwise the waiting flag is set and
     * permission is requested.
     */
    open fun exportPdf() {
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            if (PermissionManager.getInstance().hasRequestedBefore(Permission.STORAGE) && !PermissionManager.getInstance().shouldShowRationale(Permission.STORAGE)) {
                val castToActivity = mActivity

                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:${castToActivity.packageName}")
                castToActivity.startActivityForResult(intent, REQUEST_CODE_STORAGE_PERMISSION)
            } else {
                mWaitingForStoragePermission = true
                PermissionManager.getInstance().requestPermission(Permission.STORAGE, mActivity)
            }
        } else {
            // The copy is bound to the activity lifecycle. On success the flow ends through
            // exportPdfExit; on error only a toast is shown and the path is kept.
            exportPdfCompletable()
                    .compose(PreloadHelper.getInstance().bindToLifecycle(mActivity))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableCompletableObserver() {
                        override fun onComplete() {
                            exportPdfExit()
                        }

                        override fun onError(e: Throwable) {
                            Logger2.instance.log(6, null, e, null)
                            Toast.makeText(mActivity, R.string.amsc_pdf_creation_failed, Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }

    /**
     * Clears the stored PDF path before reporting IMAGES to the adapter.
     */
    open fun exportPdfExit() {
        MagicImageContainer.instance().resultPdfFilePath = null
        mActivity.onPdfCreated(ResultType.IMAGES)
    }

    /**
     * Meant to receive the permission result. It always clears the waiting flag, retries exportPdf
     * when permission was granted, and otherwise shows the size-limit dialog.
     */
    open fun exportPdfOnStoragePermissionGranted(result: PermissionManager.Result) {
        mWaitingForStoragePermission = false
        if (result === PermissionManager.Result.GRANTED) {
            exportPdf()
        } else {
            ActivityVisibilityHelper.get(mActivity).showDialog(NoteSizeReachedPdfDialog(), "NoteSizeReachedPdfDialog")
        }
    }

    /**
     * Pairs with the constructor, which reads the same key back.
     */
    open fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EXTRA_IS_WAITING_FOR_PERMISSION, mWaitingForStoragePermission)
    }

    /**
     * Contract the host activity implements. getResultType decides which storage check applies and
     * what savePdf reports, and onPdfCreated receives the final result type.
     */
    interface SavePdfAdapter : RebindObserver {
        fun getResultType(): ResultType
        val savePdfHelper: SavePdfHelper<*>
        fun onPdfCreated(resultType: ResultType)
        override fun onRebindObservable(requestId: String)
    }

    companion object {
        const val TAG_CREATE_PDF = "TAG_CREATE_PDF"
        private const val KEY_CREATE_PDF_CACHE = "KEY_CREATE_PDF_CACHE"
        private const val EXTRA_IS_WAITING_FOR_PERMISSION = "EXTRA_IS_WAITING_FOR_PERMISSION"

        const val REQUEST_CODE_STORAGE_PERMISSION = 9887
    }
}
