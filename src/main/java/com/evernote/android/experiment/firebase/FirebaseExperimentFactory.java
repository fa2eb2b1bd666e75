/*
 * Assembles a FirebaseExperimentCoordinator from six injected dependencies: an Android context,
 * Firebase Remote Config, a Play Services checker, the AllocationTracker, an RxJava Scheduler and
 * the build channel. The constructor only stores the providers. All resolution happens inside
 * get(), so each dependency is looked up when a coordinator is requested, not when the factory is
 * built.
 */
package com.evernote.android.experiment.firebase;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.buildinfo.BuildChannel;
import com.evernote.android.experiment.AllocationTracker;
import com.evernote.android.firebase.PlayServicesChecker;
import dagger.internal.Factory;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import io.reactivex.Scheduler;

/**
 * Builds a new FirebaseExperimentCoordinator per get(); only FirebaseRemoteConfig is deferred, the other five
 * dependencies are resolved immediately.
 */
public final class FirebaseExperimentFactory implements Factory {
    private final Provider<Context> contextProvider;
    /**
     * Holds the FirebaseRemoteConfig provider, which get() passes on wrapped rather than resolved.
     */
    private final Provider<FirebaseRemoteConfig> appInfoProvider;
    private final Provider<PlayServicesChecker> firebaseHelperProvider;
    private final Provider<AllocationTracker> experimentProvider;
    /**
     * Holds the RxJava Scheduler handed to the coordinator, not a remote-config source.
     */
    private final Provider<Scheduler> remoteConfigProvider;
    /**
     * Holds the BuildChannel, which is the last constructor argument of the coordinator.
     */
    private final Provider<BuildChannel> sessionProvider;

    /**
     * The parameter order matches the coordinator's constructor order used in get(). Swapping two
     * providers of the same generic type here would silently swap them there.
     */
    public FirebaseExperimentFactory(Provider<Context> provider, Provider<FirebaseRemoteConfig> provider2, Provider<PlayServicesChecker> provider3, Provider<AllocationTracker> provider4, Provider<Scheduler> provider5, Provider<BuildChannel> provider6) {
        this.contextProvider = provider;
        this.appInfoProvider = provider2;
        this.firebaseHelperProvider = provider3;
        this.experimentProvider = provider4;
        this.remoteConfigProvider = provider5;
        this.sessionProvider = provider6;
    }

    @Override
    public Object get() {
        Provider<Context> provider = this.contextProvider;
        // DoubleCheck.lazy memoizes this provider's first result, so a single coordinator sees one
        // FirebaseRemoteConfig instance however often it asks for it.
        Provider<FirebaseRemoteConfig> provider2 = this.appInfoProvider;
        Provider<PlayServicesChecker> provider3 = this.firebaseHelperProvider;
        Provider<AllocationTracker> provider4 = this.experimentProvider;
        Provider<Scheduler> provider5 = this.remoteConfigProvider;
        Provider<BuildChannel> provider6 = this.sessionProvider;
        // FirebaseRemoteConfig is wrapped with DoubleCheck.lazy so it is not resolved until the coordinator asks for
        // it; all other providers are called here, in argument order.
        return new FirebaseExperimentCoordinator(provider.get(), DoubleCheck.lazy(provider2), provider3.get(), provider4.get(), provider5.get(), provider6.get());
    }
}
