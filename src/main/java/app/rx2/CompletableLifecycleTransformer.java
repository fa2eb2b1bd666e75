/*
 * Makes a Completable end early at the first non-visible lifecycle event. It races the upstream
 * against a source that waits for observeVisible to complete and then fails with a
 * CancellationException, and whichever terminates first decides the result. When
 * config.releaseOnTerminate is set, owner.release(tag, key) runs after the result terminates by
 * either path.
 */
package app.rx2;

import functionutils.RxDefaults;

import java.util.Objects;
import java.util.concurrent.CancellationException;

import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Completable;

class CompletableLifecycleTransformer implements io.reactivex.CompletableTransformer {

    final PreloadHelper owner;
    final PreloadHelper.Config config;

    CompletableLifecycleTransformer(PreloadHelper owner, PreloadHelper.Config config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public io.reactivex.CompletableSource apply(Completable upstream) {
        // ignoreElements drops the non-visible event itself and keeps only the completion that
        // observeVisible sends right after it.
        Completable other = config.lifecycle.observeVisible().ignoreElements();
        // One exception instance is created per apply call and is shared by every subscriber to
        // the returned Completable.
        CancellationException cancellationObject = new CancellationException();
        Completable cancelSource =
          other.andThen(
            RxJavaPlugins.onAssembly(new
              io.reactivex.internal.operators.completable.CompletableError(cancellationObject)));

        Objects.requireNonNull(cancelSource, "other is null");

        // With CompletableAmb, the first of upstream or cancelSource to terminate wins, and the
        // other is disposed.
        final Completable result =
          RxJavaPlugins.onAssembly(new
            io.reactivex.internal.operators.completable.CompletableAmb(
            new io.reactivex.CompletableSource[]{upstream, cancelSource}, null));

        return result.doAfterTerminate(
          config.releaseOnTerminate ? new Action() {
              @Override public void run() throws Exception {
                  owner.release(config.tag, config.key);
              }
          } : RxDefaults.EMPTY_ACTION);
    }
}
