/*
 * Hosts ManageWorkspaceFragment in a screen that reuses the activity_create_workspace layout. It
 * sets that layout's toolbar as the action bar, swaps the navigation icon for a font glyph tinted
 * by the iconsPrimaryState theme attribute, and takes the title from the main fragment's
 * getToolbarTitle.
 */
package com.evernote.ui.workspace.manage

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.broadcast.resolveResourceId
import com.evernote.android.font.FontFamily
import com.evernote.android.font.TextIconDrawable
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R

open class ManageWorkspaceActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        return ManageWorkspaceFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Navigation icon drawn from the Puck icon font
        toolbar.navigationIcon = TextIconDrawable(
                this, FontFamily.PUCK, getString(R.string.puck_x), ContextCompat.getColor(this, this.resolveResourceId(R.attr.iconsPrimaryState))).apply {
            // Caps the glyph at 24 dp, converted to pixels for this activity's display density.
            setMaxTextSize(ViewUtil.dpToPixels(this@ManageWorkspaceActivity, 24f))
        }
        supportActionBar?.title = mMainFragment.getToolbarTitle()
    }

    /**
     * Returning true makes this screen subject to the PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_workspace
    }

    override fun getGAName(): String {
        return "CreateWorkspaceActivity"
    }
}
