/*
 * Start-up step that DelayedInitializer posts to mainHandler: it builds the WebView through
 * internalInitialize and clears initInProgress whether or not that threw.
 */
package app.drasanex;

class WebViewSetupTask implements Runnable {

    final DelayedInitializer initializer;

    WebViewSetupTask(DelayedInitializer delayedInitializer) {
        initializer = delayedInitializer;
    }

    @Override
    public void run() {
        try {
            DelayedInitializer delayedInitializer = initializer;
            delayedInitializer.drasaNexManager.internalInitialize(delayedInitializer.context);
        } catch (Throwable th) {
            DrasaNexManager.LOG.g("internalInitialize - throwable thrown initializing: ", th);
            // Any throwable during setup marks the engine as failed, and isDrasaNexInitialized
            // then always returns false.
            initializer.drasaNexManager.shuttingDown = true;
        }
        // Cleared once setup returns, before the page finishes loading; initialized becomes true
        // later, in onPageFinished.
        initializer.drasaNexManager.initInProgress.set(false);
    }
}
