/*
 * Click handler that plays a material. An extension in the audio list plays the local file as
 * audio, and any other extension plays the material as video.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

internal class MaterialOpenClickListener(private val adapter: LibraryListFragment.MaterialListAdapter,
                                         private val material: Material)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        // Throws NullPointerException when the material has no extension.
        val extension = material.extension!!
        // the extension matches one of the audio formats
        if (androidx.appcompat.view.a_2.audioTypes().any { extension.equals(androidx.appcompat.view.a_2.audioExtension(it), ignoreCase = true) }) {
            adapter.fragment.playAudio(material.localFilePath)
        } else {
            adapter.fragment.playVideo(material)
        }
    }
}
