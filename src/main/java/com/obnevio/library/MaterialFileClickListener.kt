/*
 * Opens a clicked file material. If its extension matches, ignoring case, any value that
 * a_2.audioExtension returns for an entry of a_2.audioTypes, the local path goes to
 * openSupportedFile. Otherwise the whole material goes to openUnsupportedFile.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

/**
 * 文件点击事件.
 */
internal class MaterialFileClickListener(
    private val adapter: LibraryListFragment.MaterialListAdapter,
    private val material: Material
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null extension throws NullPointerException here.
        val extension = material.extension!!
        var isSupported = false
        for (type in androidx.appcompat.view.a_2.audioTypes()) {
            if (extension.equals(
                    androidx.appcompat.view.a_2.audioExtension(type),
                    ignoreCase = true
                )
            ) {
                isSupported = true
                break
            }
        }
        if (isSupported) {
            adapter.fragment.openSupportedFile(material.localFilePath)
        } else {
            adapter.fragment.openUnsupportedFile(material)
        }
    }

}
