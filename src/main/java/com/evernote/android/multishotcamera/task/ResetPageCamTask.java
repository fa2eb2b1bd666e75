package com.evernote.android.multishotcamera.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamMode;

import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;

import kotlin.Unit;
import logging.Logger2;

/**
 * Clears the page engine's memory of earlier frames (auto capture starts over). It has no result;
 * a failed reset is only logged.
 */
public class ResetPageCamTask extends Task<Void> {

    public final int start(@NonNull Fragment fragment, @Nullable String annotationId) {
        return TaskExecutor.getInstance().execute(this, fragment, annotationId);
    }

    @Override
    protected Void execute() {
        try {
            PageCam.INSTANCE.runWithEngine(PageCamMode.AUTO, true, engine -> {
                engine.flush();
                return Unit.INSTANCE;
            }).blockingGet();
        } catch (RuntimeException e) {
            Logger2.INSTANCE.log(5, null, e, null);
        }
        return null;
    }
}
