package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evernote.messaging.MessageThreadActivity
import com.evernote.note.composer.NewNoteActivity
import com.evernote.task.ui.activity.TaskHomeActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity

/**
 * Where the app's screens lead: the activity that shows a note (the rich-text editor screen, which
 * handles "com.obnevio.action.VIEW_NOTE" with "note_guid"), the message thread screen, the notes
 * home and the app's home, and the editor switches.
 */
object ActivityIntents {

    /** The rich-text editor is on. */
    @JvmStatic
    fun isEnabled(): Boolean = true

    /** Notes open straight into the editor rather than the read-only viewer (phones). */
    @JvmStatic
    fun isEditorDefault(): Boolean = true

    /** Notes are shown by the editor fragment (fragment id 3375) rather than the viewer. */
    @JvmStatic
    fun useNewNoteFragment(): Boolean = true

    /** A separate full-screen editor activity is not used. */
    @JvmStatic
    fun useFullScreenEditor(): Boolean = false

    /** The editor does not hand notes of viewer content classes back to the viewer. */
    @JvmStatic
    fun isNoteViewRedirectEnabled(): Boolean = false

    /** The activity a note opens in for editing (also version-history restores). */
    @JvmStatic
    fun entryActivityClass(): Class<out Activity> = NewNoteActivity::class.java

    /** The app's home (the five-tab task home). */
    @JvmStatic
    fun createMainIntent(context: Context): Intent = Intent(context, TaskHomeActivity::class.java)

    @JvmStatic
    fun createIntent(context: Context): Intent = createMainIntent(context)

    @JvmStatic
    fun createMainAppIntent(context: Context): Intent = createMainIntent(context)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    @JvmStatic
    fun homeIntent(context: Context): Intent = createMainAppIntent(context)

    /** The notes home, where a shortcut or list falls back to when its target is gone. */
    @JvmStatic
    fun getFallbackIntent(context: Context): Intent = Intent(context, MainActivity::class.java)

    /** The notes home showing all notes. */
    @JvmStatic
    fun allNotes(context: Context): Intent = Intent(context, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    /** The notebook list. */
    @JvmStatic
    fun notebooks(context: Context): Intent = Intent(context, NotebookActivity::class.java)

    /** The intent a screen's list fragment starts from: the screen's own extras. */
    @JvmStatic
    fun fragmentIntent(context: Context): Intent {
        val source = (context as? Activity)?.intent
        return if (source != null) Intent(source) else Intent()
    }

    /** Screens that show notes. */
    object Targets {
        @JvmStatic
        fun noteView(): Class<out Activity> = NewNoteActivity::class.java

        @JvmStatic
        fun standalone(): Class<out Activity> = NewNoteActivity::class.java
    }

    /** The screen that shows one note, under the names the callers use. */
    object ActivityRouter {
        @JvmStatic
        fun getActivityClass(): Class<out Activity> = NewNoteActivity::class.java

        @JvmStatic
        fun noteActivityClass(): Class<out Activity> = getActivityClass()

        @JvmStatic
        fun getNoteActivityClass(): Class<out Activity> = getActivityClass()

        @JvmStatic
        fun noteViewActivity(): Class<out Activity> = getActivityClass()

        @JvmStatic
        fun noteViewClass(): Class<out Activity> = getActivityClass()

        @JvmStatic
        fun noteViewerClass(): Class<out Activity> = getActivityClass()

        @JvmStatic
        fun viewNoteActivityClass(): Class<out Activity> = getActivityClass()

        @JvmStatic
        fun getNoteViewerActivity(): Class<out Activity> = getActivityClass()
    }

    object NoteView {
        @JvmStatic
        fun getActivityClass(): Class<out Activity> = NewNoteActivity::class.java
    }

    /** The message thread screen. */
    object MessageRouter {
        @JvmStatic
        fun messageThreadClass(): Class<out Activity> = MessageThreadActivity::class.java
    }

    object MessageThreadTarget {
        @JvmStatic
        fun get(): Class<out Activity> = MessageThreadActivity::class.java
    }
}
