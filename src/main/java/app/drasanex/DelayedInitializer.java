/*
 * Background step of engine start-up, started on a new thread by DrasaNexManager.initialize. It
 * waits, checks that engines may start and that an account is active, then posts WebViewSetupTask
 * to the manager's mainHandler. Each abort path releases initInProgress so initialize can run
 * again.
 */
package app.drasanex;

import android.content.Context;

import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.util.AppComponents;

class DelayedInitializer implements Runnable {
    final DrasaNexManager drasaNexManager;
    final Context context;

    DelayedInitializer(DrasaNexManager drasaNexManager, Context context) {
        this.drasaNexManager = drasaNexManager;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // Waits 3.5 seconds before checking; an interrupt is only logged and the checks still
            // run.
            Thread.sleep(3500);
        } catch (Exception e) {
            DrasaNexManager.LOG.g("initialize - exception thrown while sleeping thread: ", e);
        }
        if (!EngineControllerTest.enginesAllowedToInitialize()) {
            DrasaNexManager.LOG.c("initialize - EngineControllerTest does not allow initialization; aborting", null);
            // Only initInProgress is released on this path, so loading stays true and a later
            // isDrasaNexInitialized(activity) will not retry.
            this.drasaNexManager.initInProgress.set(false);
        } else if (!AppComponents.accountManager().hasActiveAccount()) {
            DrasaNexManager.LOG.c("initialize - no user currently logged in; aborting", null);
            this.drasaNexManager.initInProgress.set(false);
            // Clearing loading here lets a later isDrasaNexInitialized(activity) start
            // initialization again.
            this.drasaNexManager.loading = false;
        } else {
            this.drasaNexManager.mainHandler.post(new WebViewSetupTask(this));
        }
    }
}
