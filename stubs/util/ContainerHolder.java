// Stand-in for Google Tag Manager's ContainerHolder, under the package name the app imports it
// from (util): holds the loaded container, refreshes it, tells the load status and is released.
package util;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tagmanager.a_2;

public interface ContainerHolder extends Result, Releasable {
    a_2 getContainer();

    void refresh();
}
