/*
 * Cuts an Observable short at the first non-visible lifecycle event. takeUntil then completes the
 * stream normally, and an optional release of the owner's tag and key runs after termination.
 */
package app.rx2;

import io.reactivex.functions.Action;
import functionutils.RxDefaults;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

class FlowableLifecycleTransformer implements ObservableTransformer<Object, Object> {
    final PreloadHelper owner;
    final PreloadHelper.Config config;

    FlowableLifecycleTransformer(PreloadHelper owner, PreloadHelper.Config config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public ObservableSource<Object> apply(Observable<Object> upstream) {
        // doAfterTerminate does not run when the stream is disposed, so the release happens only
        // on completion or error.
        return upstream.takeUntil(config.lifecycle.observeVisible())
          .doAfterTerminate(config.releaseOnTerminate ? new Action() {
              @Override
              public void run() throws Exception {
                  owner.release(config.tag, config.key);
              }
          } : RxDefaults.EMPTY_ACTION);
    }
}
