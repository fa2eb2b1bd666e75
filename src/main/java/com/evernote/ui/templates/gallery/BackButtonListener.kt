/*
 * Forwards a view click as a back press to the fragment's activity, and does nothing once the
 * fragment is detached.
 */
package com.evernote.ui.templates.gallery

import android.view.View

internal class BackButtonListener(private val fragment: TemplateGalleryFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}
