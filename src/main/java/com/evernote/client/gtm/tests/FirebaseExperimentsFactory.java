package com.evernote.client.gtm.tests;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;

/**
 * Builds a new FirebaseExperimentSource on every get(), taking the current coordinator from its
 * provider.
 */
public final class FirebaseExperimentsFactory implements gn.b_2 {

  @Override
  public Object get() {
    return new FirebaseExperimentSource(firebaseProvider.get());
  }

  private final ho.a_2<FirebaseExperimentCoordinator> firebaseProvider;

  public FirebaseExperimentsFactory(
      ho.a_2<FirebaseExperimentCoordinator> firebaseProvider) {
    this.firebaseProvider = firebaseProvider;
  }
}
