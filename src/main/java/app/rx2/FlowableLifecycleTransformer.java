package app.rx2;

import functions.ThrowingRunnable;
import functionutils.RxDefaults;
import reactive.Observable2;
import reactive.ObservableSource;
import reactive.ObservableTransformer;

class FlowableLifecycleTransformer implements ObservableTransformer<Object, Object> {
    final PreloadHelper owner;
    final PreloadHelper.Config config;

    FlowableLifecycleTransformer(PreloadHelper owner, PreloadHelper.Config config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public ObservableSource<Object> apply(Observable2<Object> upstream) {
        // Ends on the first SAVE_STATE, STOP or DESTROY event. Release runs after completion or
        // error, and only when releaseOnTerminate is set.
        return upstream.takeUntil(config.lifecycle.observeVisible())
          .doAfterTerminate(config.releaseOnTerminate ? new ThrowingRunnable() {
              @Override
              public void run() throws Exception {
                  owner.release(config.tag, config.key);
              }
          } : RxDefaults.EMPTY_ACTION);
    }
}
