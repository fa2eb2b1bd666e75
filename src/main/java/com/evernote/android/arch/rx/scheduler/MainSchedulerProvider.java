package com.evernote.android.arch.rx.scheduler;

import java.util.Objects;

import gn.b_2;
import tn.z_2;

public final class MainSchedulerProvider implements b_2 {
    private static final MainSchedulerProvider INSTANCE = new MainSchedulerProvider();

    public static MainSchedulerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        Account.RealtimeAudioRecorder realtimeAudioRecorder = Account.Companion;
        z_2 mainThread = (z_2) Account.mainThreadLazy().getValue();
        // The lazily created main-thread scheduler must not be null, because callers of this
        // provider do not expect null.
        Objects.requireNonNull(mainThread, "Cannot return null from a non-@Nullable @Provides method");
        return mainThread;
    }
}
