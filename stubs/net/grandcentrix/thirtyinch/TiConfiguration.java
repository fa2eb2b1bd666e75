// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch): how presenters are handled, set once for
// the whole app with TiPresenter.setDefaultConfig (the Application does this at start-up).
package net.grandcentrix.thirtyinch;

import androidx.annotation.Nullable;

/** Presenter handling options; made with {@link Builder}. Every flag defaults to true. */
public class TiConfiguration {

    public static class Builder {

        private final TiConfiguration mConfig;

        public Builder() {
            mConfig = new TiConfiguration();
        }

        public TiConfiguration build() {
            return mConfig;
        }

        /** Void view methods marked to run on the main thread are posted there. */
        public Builder setCallOnMainThreadInterceptorEnabled(final boolean enabled) {
            mConfig.mCallOnMainThreadInterceptorEnabled = enabled;
            return this;
        }

        /** Repeated view calls with equal arguments are dropped. */
        public Builder setDistinctUntilChangedInterceptorEnabled(final boolean enabled) {
            mConfig.mDistinctUntilChangedInterceptorEnabled = enabled;
            return this;
        }

        /** Where presenter state is kept while its screen is gone. */
        public Builder setPresenterSerializer(final TiPresenterSerializer serializer) {
            mConfig.mPresenterSerializer = serializer;
            return this;
        }

        /** The same presenter is kept across configuration changes. */
        public Builder setRetainPresenterEnabled(final boolean enabled) {
            mConfig.mRetainPresenter = enabled;
            return this;
        }

        /** Retained presenters are kept in a process-wide holder. */
        public Builder setUseStaticSaviorToRetain(final boolean enabled) {
            mConfig.mUseStaticSaviorToRetain = enabled;
            return this;
        }
    }

    public static final TiConfiguration DEFAULT = new Builder().build();

    private boolean mCallOnMainThreadInterceptorEnabled = true;

    private boolean mDistinctUntilChangedInterceptorEnabled = true;

    private TiPresenterSerializer mPresenterSerializer;

    private boolean mRetainPresenter = true;

    private boolean mUseStaticSaviorToRetain = true;

    private TiConfiguration() {
    }

    @Nullable
    public TiPresenterSerializer getPresenterSerializer() {
        return mPresenterSerializer;
    }

    public boolean isCallOnMainThreadInterceptorEnabled() {
        return mCallOnMainThreadInterceptorEnabled;
    }

    public boolean isDistinctUntilChangedInterceptorEnabled() {
        return mDistinctUntilChangedInterceptorEnabled;
    }

    public boolean shouldRetainPresenter() {
        return mRetainPresenter;
    }

    public boolean useStaticSaviorToRetain() {
        return mUseStaticSaviorToRetain;
    }
}
