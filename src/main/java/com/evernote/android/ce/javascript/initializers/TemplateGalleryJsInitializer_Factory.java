/*
 * Produces TemplateGalleryJsInitializer objects from a Context, a TalroLinSetup, a Scheduler and
 * an EditorUrlBuilder. The instance method get() hands its four stored providers to the static
 * provideInstance, which resolves them and calls the constructor. create builds a factory from
 * providers, and newTemplateGalleryJsInitializer builds an initializer from values that are
 * already resolved.
 */
package com.evernote.android.ce.javascript.initializers;

import android.content.Context;

import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class TemplateGalleryJsInitializer_Factory implements Factory<TemplateGalleryJsInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<TalroLinSetup> setupDataProvider;

  private final Provider<Scheduler> javascriptSchedulerProvider;

  /**
   * The EditorUrlBuilder provider is stored last and passed last in every method below, matching
   * the initializer constructor's fourth parameter.
   */
  private final Provider<EditorUrlBuilder> infoProvider;

  public TemplateGalleryJsInitializer_Factory(
      Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<EditorUrlBuilder> infoProvider) {
    this.contextProvider = contextProvider;
    this.setupDataProvider = setupDataProvider;
    this.javascriptSchedulerProvider = javascriptSchedulerProvider;
    this.infoProvider = infoProvider;
  }

  @Override
  public TemplateGalleryJsInitializer get() {
    // Delegates so that get() and the static provideInstance path build initializers the same way.
    return provideInstance(
        contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  public static TemplateGalleryJsInitializer_Factory create(
      Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider,
      Provider<EditorUrlBuilder> infoProvider) {
    return new TemplateGalleryJsInitializer_Factory(
        contextProvider, setupDataProvider, javascriptSchedulerProvider, infoProvider);
  }

  /**
   * Takes plain values, so no provider is consulted.
   */
  public static TemplateGalleryJsInitializer newTemplateGalleryJsInitializer(Context context,
      TalroLinSetup setupData, Scheduler javascriptScheduler, EditorUrlBuilder info) {
    return new TemplateGalleryJsInitializer(context, setupData, javascriptScheduler, info);
  }

  public static TemplateGalleryJsInitializer provideInstance(Provider<Context> contextProvider,
      Provider<TalroLinSetup> setupDataProvider,
      Provider<Scheduler> javascriptSchedulerProvider, Provider<EditorUrlBuilder> infoProvider) {
    // Every call resolves each provider once, in argument order, and constructs a new initializer.
    return new TemplateGalleryJsInitializer(
        contextProvider.get(),
        setupDataProvider.get(),
        javascriptSchedulerProvider.get(),
        infoProvider.get());
  }
}
