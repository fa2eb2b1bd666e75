/*
 * Dagger factory that builds a new GtmConfig on each get() call from the current values of its two
 * providers, a FirebaseExperimentCoordinator and an AccountManager.
 */
package com.evernote.client.gtm.tests;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.client.AccountManager;

public final class ExperimentConfigFactory implements Factory {

  @Override
  public Object get() {
    // Both providers are queried on every call, so each GtmConfig receives whatever instances they
    // hand out at that moment.
    return new GtmConfig(firebaseProvider.get(), clientProvider.get());
  }

  private final Provider<FirebaseExperimentCoordinator> firebaseProvider;

  private final Provider<AccountManager> clientProvider;

  public ExperimentConfigFactory(
      Provider<FirebaseExperimentCoordinator> firebaseProvider,
      Provider<AccountManager> clientProvider) {
    this.firebaseProvider = firebaseProvider;
    this.clientProvider = clientProvider;
  }
}
