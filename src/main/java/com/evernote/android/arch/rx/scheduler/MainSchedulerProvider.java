package com.evernote.android.arch.rx.scheduler;

import java.util.Objects;

import dagger.internal.Factory;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class MainSchedulerProvider implements Factory<Scheduler> {
    private static final MainSchedulerProvider INSTANCE = new MainSchedulerProvider();

    public static MainSchedulerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Scheduler get() {
        Scheduler mainThread = AndroidSchedulers.mainThread();
        // The main-thread scheduler must not be null, because callers of this provider do not
        // expect null.
        Objects.requireNonNull(mainThread, "Cannot return null from a non-@Nullable @Provides method");
        return mainThread;
    }
}
