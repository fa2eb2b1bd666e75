// Stand-in for ThirtyInch (net.grandcentrix.thirtyinch): the presenter identity and the app-wide
// default configuration (the app's own presenters derive from mvp.ImageLoaderInit).
package net.grandcentrix.thirtyinch;

import androidx.annotation.NonNull;

import java.util.UUID;

/** A presenter with a unique id, made with the default configuration unless given one. */
public abstract class TiPresenter {

    private static TiConfiguration sDefaultConfig = TiConfiguration.DEFAULT;

    private final TiConfiguration mConfig;

    private final String mId;

    public TiPresenter() {
        this(sDefaultConfig);
    }

    public TiPresenter(@NonNull final TiConfiguration config) {
        mConfig = config;
        mId = getClass().getSimpleName() + ":" + UUID.randomUUID();
    }

    /** Sets the configuration of presenters made without one from now on. */
    public static void setDefaultConfig(@NonNull final TiConfiguration config) {
        sDefaultConfig = config;
    }

    @NonNull
    public static TiConfiguration getDefaultConfig() {
        return sDefaultConfig;
    }

    @NonNull
    public TiConfiguration getConfig() {
        return mConfig;
    }

    /** Unique for this presenter instance; names its stored state. */
    @NonNull
    public String getId() {
        return mId;
    }
}
