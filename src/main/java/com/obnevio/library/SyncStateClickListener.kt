/*
 * Handles taps on a row's sync-state indicator by branching on the material's stored sync status.
 * A single-file size failure tracks the event, shows an inline paywall banner and tracks again
 * when the banner is dismissed. A quota failure shows the paywall banner. A network failure is
 * written back to the store, and the reaction runs on the main thread. Any other status goes
 * straight to the download-progress update.
 */
package com.obnevio.library

import android.view.View
import app.attachments.SyncStatus
import com.evernote.ui.widget.EvernoteBanner
import com.obnevio.library.bean.Material
import io.reactivex.android.schedulers.AndroidSchedulers
import library.db.MaterialStore

class SyncStateClickListener(private val adapter: LibraryListFragment.MaterialListAdapter, private val material: Material, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (material.syncState == SyncStatus.FAILED_SINGLE_LIMIT.id) {
            adapter.fragment.trackPaywallFileSizeShow()
            EvernoteBanner.showInlineBanner(adapter.fragment.mActivity, adapter.fragment, adapter.fragment.frameLayout, object : EvernoteBanner.DismissListener {
                override fun onDismiss() {
                    adapter.fragment.trackPaywallFileSizeClick()
                }
            })
        } else if (material.syncState == SyncStatus.FAILED_QUOTA.id) {
            adapter.fragment.showPaywallBanner()
        } else if (material.syncState == SyncStatus.FAILED_NET.id) {
            // A network failure with a local copy is retried as an upload. The fragment reloads
            // the list and starts the upload only after the store write has finished.
            if (material.hasLocalFile) {
                // 直接将material置为待上传状态
                material.syncState = SyncStatus.UN_SYNC.id
                MaterialStore.updateMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            adapter.fragment.reloadMaterials()
                            adapter.fragment.uploadMaterialFile(material)
                        }
            } else {
                // 直接将material置为同步成功状态
                material.syncState = SyncStatus.SUCCESS.id
                MaterialStore.updateMaterial(material)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            adapter.fragment.updateDownloadProgress(material, position)
                        }
            }
        } else {
            adapter.fragment.updateDownloadProgress(material, position)
        }
    }
}
