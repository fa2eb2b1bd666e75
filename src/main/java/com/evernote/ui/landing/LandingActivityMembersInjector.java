/*
 * Static setters that place a Play Services checker, a plural formatter and a build channel into a
 * LandingActivity's fields. They assign the fields directly, so the fields must be reachable from
 * this package and can only be set once the instance exists.
 */
package com.evernote.ui.landing;

import app.buildinfo.BuildChannel;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.plurals.PluralFormatter;
import app.inject.MembersInjector;

public final class LandingActivityMembersInjector implements MembersInjector {
    public static void injectPlayServicesResolver(LandingActivity instance, PlayServicesChecker playServicesResolver) {
        instance.mPlayServicesResolver = playServicesResolver;
    }

    public static void injectPlurals(LandingActivity instance, PluralFormatter plurr) {
        instance.mPlurr = plurr;
    }

    public static void injectReleaseType(LandingActivity instance, BuildChannel releaseType) {
        instance.mReleaseType = releaseType;
    }
}
