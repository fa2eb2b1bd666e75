package com.obnevio.profile.join

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.evernote.util.AppComponents
import dialog.JoinActivityView

/**
 * Opened by a shared note's join link ("…/profile/joinGroup?guid=…&shardId=…"): asks the sharing
 * service what the link allows, then opens the note, asks the owner for access or explains why
 * joining is not possible. [ApplyJoinView] drives it.
 */
class ApplyJoinActivity : AppCompatActivity(), JoinActivityView {

    internal var joinView: ApplyJoinView? = null
        private set
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        progress = ProgressBar(this)
        progress.visibility = View.GONE
        root.addView(progress, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(root)
        val view = ApplyJoinView(this)
        joinView = view
        view.initPresenter()
        view.handleUrl(intent?.dataString)
    }

    override fun onDestroy() {
        joinView?.detach()
        joinView = null
        super.onDestroy()
    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    /** While the link's privilege is being fetched. */
    fun showJoinLoading() {
        showProgress()
    }

    /** While the access request goes to the note's owner. */
    fun showSendingProgress() {
        showProgress()
    }

    /** The owner was asked for access; nothing more to do here. */
    fun showNotificationSent() {
        hideProgress()
        Toast.makeText(this, "Request sent", Toast.LENGTH_SHORT).show()
        finish()
    }

    /** The user may edit the note: open it. */
    fun jumpToNote(guid: String?, shardId: String?) {
        openNote(guid)
    }

    /** The user may only read the note: open it all the same (the note screen enforces read-only). */
    fun showNoteReadOnly(guid: String?, shardId: String?) {
        openNote(guid)
    }

    private fun openNote(guid: String?) {
        hideProgress()
        if (guid != null) {
            startActivity(AppComponents.accountManager().activeAccountOrDefault.noteHelper()
                    .getViewNoteIntent(guid, true, false))
        }
        finish()
    }
}
