package com.evernote.ui.pinlock;

import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.ui.pinlock.biometrics.BiometricsManager;
import com.evernote.ui.landing.LandingActivityMembersInjector;

import app.buildinfo.BuildChannel;

import injection.MembersInjector;

import providers.Provider;

/**
 * Injects the three fields PinLockActivity shares with the landing activity through
 * LandingActivityMembersInjector, plus its own biometrics manager.
 */
public final class PinLockActivity_MembersInjector implements MembersInjector<PinLockActivity> {
  private final Provider<PluralFormatter> mPlurrProvider;

  private final Provider<BuildChannel> mReleaseTypeProvider;

  private final Provider<PlayServicesChecker> mPlayServicesResolverProvider;

  private final Provider<BiometricsManager> mBiometricsAuthenticatorProvider;

  public PinLockActivity_MembersInjector(Provider<PluralFormatter> mPlurrProvider,
      Provider<BuildChannel> mReleaseTypeProvider,
      Provider<PlayServicesChecker> mPlayServicesResolverProvider,
      Provider<BiometricsManager> mBiometricsAuthenticatorProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mPlayServicesResolverProvider = mPlayServicesResolverProvider;
    this.mBiometricsAuthenticatorProvider = mBiometricsAuthenticatorProvider;
  }

  public static MembersInjector<PinLockActivity> create(
      Provider<PluralFormatter> mPlurrProvider, Provider<BuildChannel> mReleaseTypeProvider,
      Provider<PlayServicesChecker> mPlayServicesResolverProvider,
      Provider<BiometricsManager> mBiometricsAuthenticatorProvider) {
    return new PinLockActivity_MembersInjector(mPlurrProvider, mReleaseTypeProvider, mPlayServicesResolverProvider, mBiometricsAuthenticatorProvider);
  }

  /**
   * Each provider is asked for a fresh value at injection time, in the order plurals, release
   * type, Play Services checker, biometrics; the first three go through the landing activity's
   * injector so their field rules stay in one place.
   */
  @Override
  public void injectMembers(PinLockActivity instance) {
    LandingActivityMembersInjector.injectPlurals(instance, mPlurrProvider.get());
    LandingActivityMembersInjector.injectReleaseType(instance, mReleaseTypeProvider.get());
    LandingActivityMembersInjector.injectPlayServicesResolver(instance, mPlayServicesResolverProvider.get());
    injectMBiometricsAuthenticator(instance, mBiometricsAuthenticatorProvider.get());
  }

  /**
   * Writes straight to the field, so mBiometricsAuthenticator must stay visible to this package.
   */
  public static void injectMBiometricsAuthenticator(PinLockActivity instance, BiometricsManager mBiometricsAuthenticator) {
    instance.mBiometricsAuthenticator = mBiometricsAuthenticator;
  }
}
