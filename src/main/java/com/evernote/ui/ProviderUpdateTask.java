package com.evernote.ui;

import functions.ThrowingRunnable;

/**
 * Runs after the provider update completes and resumes the main launch flow.
 */
class ProviderUpdateTask implements ThrowingRunnable {
  final HomeActivity activity;

  ProviderUpdateTask(HomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() throws Exception {
    HomeActivity.log.debug("getProviderUpdateCompletable(): ProviderInstaller.installIfNeeded() done",
        null);
    this.activity.resumeMainLaunchFlow(null);
  }
}
