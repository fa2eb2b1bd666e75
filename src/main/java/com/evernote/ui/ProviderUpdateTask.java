/*
 * Completion action for the provider update step. It logs that installIfNeeded is done and resumes
 * the home activity's main launch flow with a null argument.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class ProviderUpdateTask implements Action {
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
