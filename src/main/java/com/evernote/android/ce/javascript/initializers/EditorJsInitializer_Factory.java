/*
 * Creates EditorJsInitializer objects from a Context, a TalroLinSetup and a Scheduler, through
 * either the instance method get() or static helpers. get() forwards its three stored providers to
 * provideInstance, which resolves them. create wraps providers in a new factory, and
 * newEditorJsInitializer takes values that are already resolved.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class EditorJsInitializer_Factory implements Factory<EditorJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<TalroLinSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  public EditorJsInitializer_Factory(
      Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
  }

  @Override
  public EditorJsInitializer get() {
    return provideInstance(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  /**
   * Static alternative to the constructor; it stores the providers without resolving any of them.
   */
  public static EditorJsInitializer_Factory create(
      Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    return new EditorJsInitializer_Factory(contextProvider, setupDataProvider, javascriptSchedulerProvider);
  }

  /**
   * Uses no providers at all, for callers that already hold the three values.
   */
  public static EditorJsInitializer newEditorJsInitializer(Context context,
      TalroLinSetup setupData, Scheduler javascriptScheduler) {
    return new EditorJsInitializer(context, setupData, javascriptScheduler);
  }

  /**
   * Resolves the providers in argument order on every call, so each result is a new initializer.
   */
  public static EditorJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider) {
    return new EditorJsInitializer(
        contextProvider.get(), setupDataProvider.get(), javascriptSchedulerProvider.get());
  }
}
