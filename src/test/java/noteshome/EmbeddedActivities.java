package noteshome;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's activity thread cannot launch an activity inside another (LocalActivityManager's
 * startActivityNow): this plays the platform's part, creating and resuming the embedded activity
 * once per id and handing back its window, as the platform does.
 */
@Implements(LocalActivityManager.class)
public class EmbeddedActivities {

    private final Map<String, Activity> started = new HashMap<>();

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity activity = started.get(id);
        if (activity == null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // not made visible: the host adds its window's decor view to its own views
            activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
            started.put(id, activity);
        }
        return activity.getWindow();
    }
}
