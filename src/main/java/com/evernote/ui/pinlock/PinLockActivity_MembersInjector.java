/*
 * Fills the four injected fields of a PinLockActivity from Dagger providers. The providers are
 * captured once at construction, and each injectMembers call pulls values from them and writes
 * them straight into the activity's fields, so those fields must be visible from this package.
 */
package com.evernote.ui.pinlock;

import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.ui.pinlock.biometrics.BiometricsManager;

import app.buildinfo.BuildChannel;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects PinLockActivity's plurals, release type, Play Services checker and biometrics manager.
 */
public final class PinLockActivity_MembersInjector implements MembersInjector<PinLockActivity> {
  private final Provider<PluralFormatter> mPlurrProvider;

  private final Provider<BuildChannel> mReleaseTypeProvider;

  private final Provider<PlayServicesChecker> mPlayServicesResolverProvider;

  private final Provider<BiometricsManager> mBiometricsAuthenticatorProvider;

  /**
   * The providers are stored as given and are not invoked here, so nothing is resolved until
   * injectMembers runs.
   */
  public PinLockActivity_MembersInjector(Provider<PluralFormatter> mPlurrProvider,
      Provider<BuildChannel> mReleaseTypeProvider,
      Provider<PlayServicesChecker> mPlayServicesResolverProvider,
      Provider<BiometricsManager> mBiometricsAuthenticatorProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mPlayServicesResolverProvider = mPlayServicesResolverProvider;
    this.mBiometricsAuthenticatorProvider = mBiometricsAuthenticatorProvider;
  }

  /**
   * Static factory equivalent to the constructor, taking the providers in the same order.
   */
  public static MembersInjector<PinLockActivity> create(
      Provider<PluralFormatter> mPlurrProvider, Provider<BuildChannel> mReleaseTypeProvider,
      Provider<PlayServicesChecker> mPlayServicesResolverProvider,
      Provider<BiometricsManager> mBiometricsAuthenticatorProvider) {
    return new PinLockActivity_MembersInjector(mPlurrProvider, mReleaseTypeProvider, mPlayServicesResolverProvider, mBiometricsAuthenticatorProvider);
  }

  /**
   * Each provider is asked for a fresh value at injection time, in the order plurals, release
   * type, Play Services checker, biometrics.
   */
  @Override
  public void injectMembers(PinLockActivity instance) {
    instance.mPlurr = mPlurrProvider.get();
    instance.mReleaseType = mReleaseTypeProvider.get();
    instance.mPlayServicesResolver = mPlayServicesResolverProvider.get();
    // The biometrics field is set through the static helper below, while the other three are
    // assigned directly.
    injectMBiometricsAuthenticator(instance, mBiometricsAuthenticatorProvider.get());
  }

  /**
   * Sets only the biometrics field, so a BiometricsManager can be supplied without going through
   * the providers.
   */
  public static void injectMBiometricsAuthenticator(PinLockActivity instance, BiometricsManager mBiometricsAuthenticator) {
    instance.mBiometricsAuthenticator = mBiometricsAuthenticator;
  }
}
