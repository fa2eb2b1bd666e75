/*
 * Dagger members injector for MagicGalleryActivity. It keeps one provider per injected field, and
 * injectMembers asks each provider for a value and assigns it directly to the activity's field.
 * The static inject methods set a single field without needing an injector instance, so the target
 * fields must be visible from this package.
 */
package com.evernote.android.multishotcamera.magic;

import app.buildinfo.BuildChannel;

import app.resource.lookup.SharingIntentHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MagicGalleryActivity_MembersInjector implements MembersInjector<MagicGalleryActivity> {
  private final Provider<BuildChannel> mReleaseTypeProvider;

  private final Provider<SharingIntentHelper> mFileSharingProvider;

  public MagicGalleryActivity_MembersInjector(Provider<BuildChannel> mReleaseTypeProvider,
      Provider<SharingIntentHelper> mFileSharingProvider) {
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mFileSharingProvider = mFileSharingProvider;
  }

  public static MembersInjector<MagicGalleryActivity> create(
      Provider<BuildChannel> mReleaseTypeProvider,
      Provider<SharingIntentHelper> mFileSharingProvider) {
    return new MagicGalleryActivity_MembersInjector(mReleaseTypeProvider, mFileSharingProvider);
  }

  @Override
  public void injectMembers(MagicGalleryActivity instance) {
    // Each provider's get() is called once per injection, the release type first and file sharing
    // second.
    injectMReleaseType(instance, mReleaseTypeProvider.get());
    injectMFileSharing(instance, mFileSharingProvider.get());
  }

  public static void injectMReleaseType(MagicGalleryActivity instance, BuildChannel mReleaseType) {
    instance.mReleaseType = mReleaseType;
  }

  public static void injectMFileSharing(MagicGalleryActivity instance,
      SharingIntentHelper mFileSharing) {
    instance.mFileSharing = mFileSharing;
  }
}
