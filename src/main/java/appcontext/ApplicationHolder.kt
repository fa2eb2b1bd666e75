package appcontext

import android.content.Context
import com.evernote.Evernote

/** The application context, for code that has no context of its own. */
object ApplicationHolder {
    @JvmStatic
    fun getContext(): Context = Evernote.getAppContext()
}
