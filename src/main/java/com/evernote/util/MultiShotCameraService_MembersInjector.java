package com.evernote.util;

import com.evernote.client.gtm.tests.GtmTestConfig;

/**
 * Members injector that fills the split-test field of MultiShotCameraService.
 */
public final class MultiShotCameraService_MembersInjector {
  private MultiShotCameraService_MembersInjector() {
  }

  public static void injectGtmTestConfig(MultiShotCameraService instance, GtmTestConfig gtmTestConfig) {
    instance.gtmTestConfig = gtmTestConfig;
  }
}
