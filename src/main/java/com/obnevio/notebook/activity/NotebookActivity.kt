/*
 * Hosts the notebook list fragment under header rows for all notes, notes shared with the user and
 * workspaces. SharedString holds the current notebook guid, and an empty value means all notes.
 * Choosing all notes, or closing when the stored notebook can no longer be found, clears that guid
 * and posts a HomeRxBusBean with the home intent. The activity is registered on the event bus from
 * onCreate to onDestroy, and rxBusEvent recolors the all-notes label when events arrive.
 */
package com.obnevio.notebook.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.EvernoteComponent
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.util.AppComponents
import com.evernote.util.FeatureFlags
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.evertask.R
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.notebook.viewmodel.NotebookViewModel
import com.obnevio.rxbus.RxBusSubscribe
import com.evernote.ui.workspace.list.WorkspaceListActivity
import services.ServiceLocator
import navigation.ActivityIntents
import app.prefs.SharedString
import util.ExceptionUtils

class NotebookActivity : BaseActivity(), View.OnClickListener {
    /**
     * The guid is cleared before posting so that subscribers reading SharedString, including
     * rxBusEvent, see all notes. The finish() call then re-enters the override, and the empty guid
     * there skips the fallback instead of coming back here.
     */
    private fun sendHomeEvent() {
        SharedString.set("")
        val event = HomeRxBusBean()
        event.intent = ActivityIntents.homeIntent(this@NotebookActivity)
        EventBus.getInstance().post(event)
        finish()
    }

    override fun finish() {
        // Leave the fragment's selection mode first instead of closing
        if (getCurrentFragment() is NotebookFragment) {
            // Any non-zero selectionMode counts as selecting. Closing then only ends the action
            // mode, and the screen stays open.
            if ((getCurrentFragment() as NotebookFragment).selectionMode != 0) {
                (getCurrentFragment() as NotebookFragment).exitActionMode()
                return
            }
        }
        // The stored notebook no longer exists: fall back to all notes
        if (!TextUtils.isEmpty(SharedString.get()) &&
            account.notebooks()
                .getNotebookRowByGuid(SharedString.get(), true) == null &&
            account.notebooks()
                .getNotebookRowByGuid(SharedString.get(), false) == null
        ) {
            // Example: a stored guid that neither lookup finds, with true or with false, ends up
            // here, so home is requested with the guid cleared.
            sendHomeEvent()
        }
        super.finish()
        // The enter animation is 0, so only the slide-out to the bottom plays as the screen
        // closes.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        val fragment = getCurrentFragment()
        // Forwards the sync broadcast to the current fragment, if there is one, and returns false
        // whatever the fragment does.
        fragment?.handleSyncEvent(context, intent)
        return false
    }

    override fun onClick(v: View?) {
        v ?: return

        when (v.id) {
            R.id.mNotebookClose -> {
                finish()
            }
            R.id.notebook_allnote_item -> {
                sendHomeEvent()
            }
            R.id.share_with_me -> {
                val intent = Intent()
                intent.setClass(this@NotebookActivity, SharedWithMeActivity::class.java)
                startActivity(intent)
            }

            R.id.space -> {
                val intent = Intent()
                intent.setClass(this@NotebookActivity, WorkspaceListActivity::class.java)
                startActivity(intent)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is paired with the unregister in onDestroy, so the bus stops delivering to this
        // activity once it is destroyed.
        EventBus.getInstance().register(this)
        ToolbarUtils.setWindowColors(this, this@NotebookActivity.resources.getColor(R.color.yxcommon_day_fffcfcfc_1))
        setContentView(R.layout.activity_notebook)
        // The notebook fragment is built from an empty Bundle and cast to EvernoteFragment, then
        // given this screen's fragment intent before it is shown.
        val fragment: EvernoteFragment = ExceptionUtils.cast(
            app.util4.ExceptionUtils.createNotebookFragment(Bundle())
        )
        fragment.setPendingIntent(ActivityIntents.fragmentIntent(this))
        showFragment(fragment)
        findViewById<ImageView>(R.id.mNotebookClose).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.notebook_allnote_item).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_with_me).setOnClickListener(this)
        val allNoteText = findViewById<TextView>(R.id.notebook_allnote_text)
        // Green marks all notes as current when no guid is stored, and any stored guid turns the
        // label gray.
        allNoteText.setTextColor(
            resources.getColor(
                if (TextUtils.isEmpty(SharedString.get())) R.color.new_evernote_green else R.color.gray_33
            )
        )
        val featureFlags = AppComponents.features()
        val workSpace = findViewById<LinearLayout>(R.id.space)
        // The workspaces row shows only when the WORKSPACES feature is enabled for this account.
        // Otherwise it takes no space.
        workSpace.visibility = if (featureFlags.isEnabled(FeatureFlags.Feature.WORKSPACES, account)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<LinearLayout>(R.id.space).setOnClickListener(this)
        ViewModelProvider(this).get(NotebookViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
    }

    override fun onFragmentViewCreated(fragmentManager: FragmentManager?, fragment: EvernoteFragment?, v: View?, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(fragmentManager, fragment, v, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    @Keep
    @RxBusSubscribe
    fun rxBusEvent(event: HomeRxBusBean) {
        // Only events without a notebook guid recolor the label, using the same green or gray rule
        // as onCreate.
        if (TextUtils.isEmpty(event.notebookGuid)) {
            val allNoteText = findViewById<TextView>(R.id.notebook_allnote_text)
            allNoteText.setTextColor(
                resources.getColor(
                    if (TextUtils.isEmpty(SharedString.get())) R.color.new_evernote_green else R.color.gray_33
                )
            )
        }
    }
}
