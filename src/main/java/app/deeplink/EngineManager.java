/*
 * Starts and stops three engine singletons together: initEngines initializes DrasaNexManager and
 * GnomeEngine with the context and only obtains the OemEngine instance, while shutdownEngines
 * calls canShutdown on each.
 */
package app.deeplink;

import android.content.Context;

import app.drasanex.DrasaNexManager;

import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.engine.oem.OemEngine;

public class EngineManager {
    public static void initEngines(Context context){
        DrasaNexManager.getInstance().initialize(context);
        GnomeEngine.getInstance().initialize(context);
        OemEngine.getInstance();
    }

    public static void shutdownEngines(){
        DrasaNexManager.getInstance().canShutdown();
        GnomeEngine.getInstance().canShutdown();
        OemEngine.getInstance().canShutdown();
    }
}
