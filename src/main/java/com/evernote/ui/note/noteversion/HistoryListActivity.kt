/*
 * Hosts HistoryListFragment for one note and relays a chosen version back to the note screen. The
 * note GUID travels as the GUID extra from start into the fragment's arguments. When a child
 * activity returns RESULT_OK with data for request code 2, its ENML, version and resource-list
 * extras are posted as a RecoveryEvent on the app event bus. The activity then finishes.
 */
package com.evernote.ui.note.noteversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.obnevio.rxbus.RxBus as AppEventBus
import logging.Logger2
import java.util.ArrayList
import com.evernote.note.composer.draft.DraftResource

class HistoryListActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment? {
        // Without a GUID extra no fragment is created.
        val guid = intent.getStringExtra("GUID") ?: return null
        val bundle = Bundle()
        val listFragment = HistoryListFragment()
        bundle.putString("GUID", guid)
        listFragment.arguments = bundle
        return listFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, a cancelled result or missing data leaves the activity open.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 2) {
            if (Logger2.isLoggable(Log.DEBUG, null)) {
                Logger2.log(Log.DEBUG, null, null, "##### NoteVersionActivity ....onActivityResult")
            }
            val enml = data.getStringExtra("ENML_CONTENT")
            // The version cast allows a missing extra, but the resource-list cast below is
            // non-null, so RESOURCES_LIST must be present.
            val version = data.getSerializableExtra("NOTE_VERSION") as NoteVersion?
            val resources = data.getSerializableExtra("RESOURCES_LIST") as ArrayList<DraftResource>
            AppEventBus.getInstance().post(RecoveryEvent(enml, version, resources))

            finish()
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, guid: String) {
            val intent = Intent(context, HistoryListActivity::class.java)
            intent.putExtra("GUID", guid)
            context.startActivity(intent)
        }
    }
}
