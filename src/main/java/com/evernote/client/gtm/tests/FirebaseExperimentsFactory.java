/*
 * Dagger factory that wraps the FirebaseExperimentCoordinator from its provider in a new
 * FirebaseExperimentSource each time get() is called.
 */
package com.evernote.client.gtm.tests;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;

public final class FirebaseExperimentsFactory implements Factory {

  @Override
  public Object get() {
    // Nothing is cached, so repeated get() calls return distinct sources.
    return new FirebaseExperimentSource(firebaseProvider.get());
  }

  private final Provider<FirebaseExperimentCoordinator> firebaseProvider;

  public FirebaseExperimentsFactory(
      Provider<FirebaseExperimentCoordinator> firebaseProvider) {
    this.firebaseProvider = firebaseProvider;
  }
}
