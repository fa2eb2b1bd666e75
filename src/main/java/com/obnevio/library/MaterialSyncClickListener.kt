/*
 * Handles a tap on a row's sync indicator by branching on the material's sync state. A single-file
 * size failure shows an inline paywall banner and tracks both its display and its dismissal. A
 * quota failure shows the paywall banner, and a network failure resets the state and retries. Any
 * other state only refreshes the row's download progress.
 */
package com.obnevio.library

import android.view.View
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.bean.Material
import library.db.MaterialStore
import app.attachments.SyncStatus

internal class MaterialSyncClickListener(private val adapter: LibraryListFragment.MaterialListAdapter,
                                         private val material: Material,
                                         private val position: Int)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        val syncState = material.syncState
        if (syncState == SyncStatus.FAILED_SINGLE_LIMIT.id) {
            adapter.fragment.trackPaywallFileSizeShow()
            // The banner is placed in the fragment's frameLayout, and its dismissal is tracked as
            // a paywall click.
            EvernoteBanner.showInlineBanner(
                adapter.fragment.mActivity,
                adapter.fragment, adapter.fragment.frameLayout, object : EvernoteBanner.DismissListener {
                override fun onDismiss() {
                    adapter.fragment.trackPaywallFileSizeClick()
                }
            })
        } else if (syncState == SyncStatus.FAILED_QUOTA.id) {
            adapter.fragment.showPaywallBanner()
        } else if (syncState == SyncStatus.FAILED_NET.id) {
            // With a local file, a retry means uploading again. The state goes back to unsynced,
            // and once the store write finishes, the list reloads and the upload restarts on the
            // main thread.
            if (material.hasLocalFile) {
                material.syncState = SyncStatus.UN_SYNC.id
                MaterialStore.updateMaterial(material)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<Int> {
                        adapter.fragment.reloadMaterials()
                        adapter.fragment.uploadMaterialFile(material)
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            } else {
                // Without a local file, the state is set to success. Once that is stored, the
                // row's download progress is updated on the main thread.
                material.syncState = SyncStatus.SUCCESS.id
                MaterialStore.updateMaterial(material)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(io.reactivex.functions.Consumer<Int> {
                        adapter.fragment.updateDownloadProgress(material, position)
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        } else {
            // Any other state, including a successful or unsynced one, goes straight to the
            // download progress update.
            adapter.fragment.updateDownloadProgress(material, position)
        }
    }
}
