package subapp

import android.net.Uri
import com.obnevio.subapp.model.SubAppInfo

/**
 * Receives a sub app together with its intent uri.
 */
interface SubAppListener {
    /**
     * Callback when a sub app is received.
     */
    fun onSubAppReceived(intent: Uri, subApp: SubAppInfo)
}
