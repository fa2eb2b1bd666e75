package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.client.AccountManager;

/**
 * Builds a new GtmConfig on every get(), pulling the experiment coordinator and account manager
 * from their providers at that moment.
 */
public final class ExperimentConfigFactory implements gn.b_2 {

  @Override
  public Object get() {
    return new GtmConfig(firebaseProvider.get(), clientProvider.get());
  }

  private final ho.a_2<FirebaseExperimentCoordinator> firebaseProvider;

  private final ho.a_2<AccountManager> clientProvider;

  public ExperimentConfigFactory(
      ho.a_2<FirebaseExperimentCoordinator> firebaseProvider,
      ho.a_2<AccountManager> clientProvider) {
    this.firebaseProvider = firebaseProvider;
    this.clientProvider = clientProvider;
  }
}
